/*
 * Stand-in for the native library jgtp_client that ClientKernel loads (the real one can't be had).
 * One JNI function a ClientKernel native method, working against the stand-in server
 * stubs/GtpStubServer.java over the line protocol described at the top of that file.
 * Built by the Maven build into target/libjgtp_client.so.
 */
#define _GNU_SOURCE
#include <jni.h>
#include <arpa/inet.h>
#include <dirent.h>
#include <errno.h>
#include <fnmatch.h>
#include <limits.h>
#include <netinet/in.h>
#include <stdarg.h>
#include <stdint.h>
#include <stdio.h>
#include <stdlib.h>
#include <string.h>
#include <sys/socket.h>
#include <sys/stat.h>
#include <sys/time.h>
#include <time.h>
#include <unistd.h>

/* gtpErrNo values */
enum { GTP_NOT_LOGGED_IN = 1, GTP_BAD_ARGUMENT, GTP_LOCAL_FILE, GTP_NETWORK, GTP_SERVER,
       GTP_EXISTS, GTP_NO_LIST };

struct session {
    int fd;
    int timeout;
};

struct item {
    char *src, *dest, *result;
    int index;
    struct item *prev, *next;
};

struct list {
    struct item *head, *tail;
    int total, succ, fail;
};

/* One native call on a session: its GtpId, settings, and the error it ends with. */
struct call {
    JNIEnv *env;
    jobject id;
    struct session *s;
    int overwrite;
    char log[PATH_MAX];
    int code, sys;
    char msg[1024];
};

/* ---- Java fields and strings ---- */

static jfieldID fid(JNIEnv *env, jobject o, const char *name, const char *sig)
{
    jclass cls = (*env)->GetObjectClass(env, o);
    jfieldID f = (*env)->GetFieldID(env, cls, name, sig);
    (*env)->DeleteLocalRef(env, cls);
    return f;
}

static jlong get_long(JNIEnv *env, jobject o, const char *name)
{
    return (*env)->GetLongField(env, o, fid(env, o, name, "J"));
}

static void set_long(JNIEnv *env, jobject o, const char *name, void *p)
{
    (*env)->SetLongField(env, o, fid(env, o, name, "J"), (jlong)(intptr_t)p);
}

static void set_int(JNIEnv *env, jobject o, const char *name, int v)
{
    (*env)->SetIntField(env, o, fid(env, o, name, "I"), v);
}

static void set_str(JNIEnv *env, jobject o, const char *name, const char *v)
{
    jstring s = v ? (*env)->NewStringUTF(env, v) : NULL;
    (*env)->SetObjectField(env, o, fid(env, o, name, "Ljava/lang/String;"), s);
    if (s)
        (*env)->DeleteLocalRef(env, s);
}

/* Copies a Java string into buf (PATH_MAX bytes); null gives "". */
static char *cstr(JNIEnv *env, jstring js, char *buf)
{
    buf[0] = 0;
    if (js) {
        const char *u = (*env)->GetStringUTFChars(env, js, NULL);
        snprintf(buf, PATH_MAX, "%s", u);
        (*env)->ReleaseStringUTFChars(env, js, u);
    }
    return buf;
}

static void throw_gtp(JNIEnv *env, int code, int sys, const char *msg)
{
    jclass cls = (*env)->FindClass(env, "com/pelbevia/gtp/GtpException");
    jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>",
                                         "(IILjava/lang/String;IILjava/lang/String;)V");
    jobject e = (*env)->NewObject(env, cls, ctor, 0, 0, NULL, code, sys,
                                  (*env)->NewStringUTF(env, msg));
    (*env)->Throw(env, e);
}

/* ---- Calls and errors ---- */

static int fail(struct call *c, int code, int sys, const char *fmt, ...)
{
    va_list ap;
    c->code = code;
    c->sys = sys;
    va_start(ap, fmt);
    vsnprintf(c->msg, sizeof c->msg, fmt, ap);
    va_end(ap);
    return -1;
}

/* Starts a session call: clears the GtpId's error fields, reads its session and settings. */
static int begin(struct call *c, JNIEnv *env, jobject id)
{
    memset(c, 0, sizeof *c);
    c->env = env;
    c->id = id;
    set_int(env, id, "gtpErrNo", 0);
    set_int(env, id, "gtpsysErrNo", 0);
    set_str(env, id, "gtpErrStr", NULL);
    c->s = (struct session *)(intptr_t)get_long(env, id, "address");
    c->overwrite = (*env)->GetCharField(env, id, fid(env, id, "overwrite", "C")) == 1;
    if ((*env)->GetIntField(env, id, fid(env, id, "writelog", "I")) != 0)
        cstr(env, (*env)->GetObjectField(env, id, fid(env, id, "logname", "Ljava/lang/String;")),
             c->log);
    return c->s ? 0 : fail(c, GTP_NOT_LOGGED_IN, 0, "not logged in");
}

/* Ends a session call: a failure goes into the GtpId's error fields and, if asked, is thrown. */
static jint finish(struct call *c, int rc, int throws)
{
    if (rc == 0)
        return 0;
    set_int(c->env, c->id, "gtpErrNo", c->code);
    set_int(c->env, c->id, "gtpsysErrNo", c->sys);
    set_str(c->env, c->id, "gtpErrStr", c->msg);
    if (throws)
        throw_gtp(c->env, c->code, c->sys, c->msg);
    return -1;
}

/* Appends one line to the transfer log while it is on; hands rc back. */
static int note(struct call *c, const char *op, const char *src, const char *dest, int rc)
{
    char when[32];
    time_t now = time(NULL);
    struct tm tm;
    FILE *f;
    if (!c->log[0] || !(f = fopen(c->log, "a")))
        return rc;
    strftime(when, sizeof when, "%Y-%m-%d %H:%M:%S", localtime_r(&now, &tm));
    fprintf(f, "%s\t%s\t%s\t%s\t%s\n", when, op, src, dest, rc ? c->msg : "success");
    fclose(f);
    return rc;
}

/* ---- Talking to the server ---- */

static int send_all(struct call *c, const void *buf, size_t n)
{
    const char *p = buf;
    while (n > 0) {
        ssize_t k = send(c->s->fd, p, n, MSG_NOSIGNAL);
        if (k <= 0)
            return fail(c, GTP_NETWORK, errno, "send to server failed: %s", strerror(errno));
        p += k;
        n -= k;
    }
    return 0;
}

static int recv_all(struct call *c, void *buf, size_t n)
{
    char *p = buf;
    while (n > 0) {
        ssize_t k = recv(c->s->fd, p, n, 0);
        if (k <= 0)
            return fail(c, GTP_NETWORK, k ? errno : 0, "no reply from server: %s",
                        k ? strerror(errno) : "connection closed");
        p += k;
        n -= k;
    }
    return 0;
}

static int recv_line(struct call *c, char *line, size_t size)
{
    size_t i = 0;
    for (;;) {
        if (recv_all(c, line + i, 1))
            return -1;
        if (line[i] == '\n')
            break;
        if (i < size - 1)
            i++;
    }
    line[i] = 0;
    return 0;
}

static int send_line(struct call *c, const char *fmt, ...)
{
    char line[3 * PATH_MAX];
    va_list ap;
    int n;
    va_start(ap, fmt);
    n = vsnprintf(line, sizeof line - 1, fmt, ap);
    va_end(ap);
    line[n++] = '\n';
    return send_all(c, line, n);
}

/* Reads a reply line: 0 on OK (with its number in *n), 1 on ERR, -1 when the connection fails. */
static int reply(struct call *c, long long *n)
{
    char line[PATH_MAX];
    if (recv_line(c, line, sizeof line))
        return -1;
    if (strncmp(line, "OK", 2) == 0) {
        if (n)
            *n = atoll(line + 2);
        return 0;
    }
    fail(c, GTP_SERVER, 0, "%s", strncmp(line, "ERR ", 4) ? line : line + 4);
    return 1;
}

/* 1 when the server holds the file (its length in *n), 0 when not, -1 when the connection fails. */
static int remote_size(struct call *c, const char *path, long long *n)
{
    int rc = send_line(c, "SIZE\t%s", path) ? -1 : reply(c, n);
    return rc < 0 ? -1 : !rc;
}

static int put(struct call *c, const char *dest, const char *mode, const char *buf, long long len)
{
    if (send_line(c, "PUT\t%s\t%s\t%lld", dest, mode, len) || send_all(c, buf, len))
        return -1;
    return reply(c, NULL);
}

/* Fetches a remote file from offset on into a malloc'd buffer. */
static char *get(struct call *c, const char *src, long long off, long long *len)
{
    char *buf;
    if (send_line(c, "GET\t%s\t%lld", src, off) || reply(c, len))
        return NULL;
    buf = malloc(*len + 1);
    if (recv_all(c, buf, *len)) {
        free(buf);
        return NULL;
    }
    return buf;
}

/* ---- Local files ---- */

static char *join(char *out, const char *dir, const char *name)
{
    snprintf(out, PATH_MAX, "%s%s%s", dir, dir[0] && name[0] ? "/" : "", name);
    return out;
}

static void make_parents(const char *path)
{
    char dir[PATH_MAX];
    snprintf(dir, sizeof dir, "%s", path);
    for (char *p = dir + 1; *p; p++) {
        if (*p == '/') {
            *p = 0;
            mkdir(dir, 0777);
            *p = '/';
        }
    }
}

/* Reads a local file from offset on into a malloc'd buffer. */
static char *read_local(struct call *c, const char *path, long long off, long long *len)
{
    FILE *f = fopen(path, "rb");
    struct stat st;
    char *buf = NULL;
    if (f && fstat(fileno(f), &st) == 0) {
        *len = st.st_size > off ? st.st_size - off : 0;
        buf = malloc(*len + 1);
        if (fseeko(f, st.st_size - *len, SEEK_SET) || fread(buf, 1, *len, f) != (size_t)*len) {
            free(buf);
            buf = NULL;
        }
    }
    if (!buf)
        fail(c, GTP_LOCAL_FILE, errno, "cannot read local file %s: %s", path, strerror(errno));
    if (f)
        fclose(f);
    return buf;
}

static int write_local(struct call *c, const char *path, const char *mode, const char *buf,
                       long long len)
{
    FILE *f;
    int ok;
    make_parents(path);
    f = fopen(path, mode);
    ok = f && fwrite(buf, 1, len, f) == (size_t)len;
    if (f && fclose(f))
        ok = 0;
    return ok ? 0 : fail(c, GTP_LOCAL_FILE, errno, "cannot write local file %s: %s", path,
                         strerror(errno));
}

/* ---- Transfers ---- */

/* Refuses to replace an existing destination unless overwrite is on. */
static int may_replace(struct call *c, int exists, const char *dest)
{
    return exists && !c->overwrite ? fail(c, GTP_EXISTS, 0, "destination exists: %s", dest) : 0;
}

/* Uploads the local file src, or else the bytes in data; resume appends what the server lacks. */
static int upload(struct call *c, const char *src, char *data, long long len, const char *dest,
                  int resume)
{
    long long have = 0;
    int exists = remote_size(c, dest, &have), rc;
    char *buf = data;
    if (exists < 0 || (!resume && may_replace(c, exists, dest)))
        return -1;
    if (src && !(buf = read_local(c, src, resume ? have : 0, &len)))
        return -1;
    rc = put(c, dest, resume && have ? "a" : "w", buf, len);
    if (buf != data)
        free(buf);
    return rc;
}

/* Downloads src into the local file dest; resume appends what the local copy lacks. */
static int download(struct call *c, const char *src, const char *dest, int resume)
{
    struct stat st;
    int exists = stat(dest, &st) == 0, rc;
    long long off = exists && resume ? st.st_size : 0, len;
    char *buf;
    if (!resume && may_replace(c, exists, dest))
        return -1;
    if (!(buf = get(c, src, off, &len)))
        return -1;
    rc = write_local(c, dest, off ? "ab" : "wb", buf, len);
    free(buf);
    return rc;
}

static int xfer(struct call *c, int up, const char *src, const char *dest, int resume)
{
    const char *op = up ? (resume ? "reupload" : "upload") : (resume ? "redownload" : "download");
    return note(c, op, src, dest,
                up ? upload(c, src, NULL, 0, dest, resume) : download(c, src, dest, resume));
}

static jint transfer(JNIEnv *env, jobject id, jstring from, jstring to, int up, int resume)
{
    struct call c;
    char src[PATH_MAX], dest[PATH_MAX];
    int rc = begin(&c, env, id);
    cstr(env, from, src);
    cstr(env, to, dest);
    if (!rc)
        rc = xfer(&c, up, src, dest, resume);
    return finish(&c, rc, 1);
}

/* ---- Lists ---- */

static struct list *list_of(JNIEnv *env, jobject jl)
{
    return (struct list *)(intptr_t)get_long(env, jl, "address");
}

static void sync_list(JNIEnv *env, jobject jl, struct list *l)
{
    set_long(env, jl, "listHead", l->head);
    set_long(env, jl, "listTail", l->tail);
    set_int(env, jl, "total", l->total);
    set_int(env, jl, "succNum", l->succ);
    set_int(env, jl, "failNum", l->fail);
}

static void add_item(struct list *l, const char *src, const char *dest)
{
    struct item *it = calloc(1, sizeof *it);
    it->src = strdup(src);
    it->dest = strdup(dest);
    it->index = l->total++;
    it->prev = l->tail;
    if (l->tail)
        l->tail->next = it;
    else
        l->head = it;
    l->tail = it;
}

static void free_item(struct item *it)
{
    free(it->src);
    free(it->dest);
    free(it->result);
    free(it);
}

static void free_items(struct list *l)
{
    while (l->head) {
        struct item *next = l->head->next;
        free_item(l->head);
        l->head = next;
    }
}

static struct item *find(struct list *l, jlong address)
{
    struct item *it = l ? l->head : NULL;
    while (it && (jlong)(intptr_t)it != address)
        it = it->next;
    return it;
}

/* Fills a GtpTransFile from an item; 1 when there is no item. */
static jint fill(JNIEnv *env, jobject jf, struct item *it)
{
    if (!it)
        return 1;
    set_str(env, jf, "srcfilename", it->src);
    set_str(env, jf, "destfilename", it->dest);
    set_str(env, jf, "transResult", it->result);
    set_long(env, jf, "address", it);
    set_long(env, jf, "prev", it->prev);
    set_long(env, jf, "next", it->next);
    set_int(env, jf, "index", it->index);
    return 0;
}

static int matches(const char *filter, const char *path)
{
    const char *name = strrchr(path, '/');
    return !filter[0] || fnmatch(filter, name ? name + 1 : path, 0) == 0;
}

static int visible(const struct dirent *e)
{
    return strcmp(e->d_name, ".") && strcmp(e->d_name, "..");
}

/* Adds each regular file under dir (rel from the scanned folder) that matches filter. */
static int scan_local(struct list *l, const char *dir, const char *rel, const char *filter,
                      int subdirs)
{
    char path[PATH_MAX], sub[PATH_MAX];
    struct dirent **names;
    struct stat st;
    int n = scandir(dir, &names, visible, alphasort);
    if (n < 0)
        return -1;
    for (int i = 0; i < n; i++) {
        int ok = stat(join(path, dir, names[i]->d_name), &st) == 0;
        join(sub, rel, names[i]->d_name);
        if (ok && S_ISDIR(st.st_mode) && subdirs)
            scan_local(l, path, sub, filter, subdirs);
        else if (ok && S_ISREG(st.st_mode) && matches(filter, sub))
            add_item(l, path, sub);
        free(names[i]);
    }
    free(names);
    return 0;
}

static int scan_remote(struct call *c, struct list *l, const char *dir, const char *filter,
                       int subdirs)
{
    char name[PATH_MAX], src[PATH_MAX];
    long long n;
    if (send_line(c, "LIST\t%s\t%d", dir, subdirs != 0) || reply(c, &n))
        return -1;
    while (n-- > 0) {
        if (recv_line(c, name, sizeof name))
            return -1;
        if (matches(filter, name))
            add_item(l, join(src, dir, name), name);
    }
    return 0;
}

/* Sends each item to dir/destination, keeps each result and sets the counters. */
static int run_list(struct call *c, struct list *l, const char *dir, int up)
{
    char dest[PATH_MAX];
    l->succ = l->fail = 0;
    for (struct item *it = l->head; it; it = it->next) {
        int rc = xfer(c, up, it->src, join(dest, dir, it->dest), 0);
        free(it->result);
        it->result = strdup(rc ? c->msg : "success");
        rc ? l->fail++ : l->succ++;
    }
    set_int(c->env, c->id, "totalNum", l->total);
    set_int(c->env, c->id, "succNum", l->succ);
    set_int(c->env, c->id, "failNum", l->fail);
    return l->fail;
}

static jint transfer_list(JNIEnv *env, jobject id, jobject jl, jstring to, int up, int throws)
{
    struct call c;
    struct list *l = list_of(env, jl);
    char dir[PATH_MAX];
    int rc = begin(&c, env, id);
    cstr(env, to, dir);
    if (!rc && !l)
        rc = fail(&c, GTP_NO_LIST, 0, "transfer list not created");
    if (rc)
        return finish(&c, rc, throws);
    rc = run_list(&c, l, dir, up);
    sync_list(env, jl, l);
    return rc;
}

static jobjectArray transfer_dir(JNIEnv *env, jobject id, jstring from, jstring to, int up)
{
    struct call c;
    struct list l = { 0 };
    char src[PATH_MAX], dest[PATH_MAX], full[PATH_MAX];
    jobjectArray out = NULL;
    int rc = begin(&c, env, id);
    cstr(env, from, src);
    cstr(env, to, dest);
    if (!rc && up && scan_local(&l, src, "", "", 1))
        rc = fail(&c, GTP_LOCAL_FILE, errno, "cannot read local folder %s: %s", src, strerror(errno));
    else if (!rc && !up)
        rc = scan_remote(&c, &l, src, "", 1);
    if (!rc) {
        jclass cls = (*env)->FindClass(env, "com/pelbevia/gtp/TransDirResult");
        jmethodID ctor = (*env)->GetMethodID(env, cls, "<init>",
            "(Ljava/lang/String;Ljava/lang/String;Ljava/lang/String;)V");
        run_list(&c, &l, dest, up);
        out = (*env)->NewObjectArray(env, l.total, cls, NULL);
        for (struct item *it = l.head; it; it = it->next) {
            (*env)->PushLocalFrame(env, 4);
            (*env)->SetObjectArrayElement(env, out, it->index, (*env)->NewObject(env, cls, ctor,
                (*env)->NewStringUTF(env, it->result), (*env)->NewStringUTF(env, it->src),
                (*env)->NewStringUTF(env, join(full, dest, it->dest))));
            (*env)->PopLocalFrame(env, NULL);
        }
    }
    free_items(&l);
    finish(&c, rc, 1);
    return out;
}

/* ---- ClientKernel natives ---- */

static int open_session(struct call *c, const char *ip, int port, const char *user,
                        const char *pass)
{
    struct sockaddr_in addr = { .sin_family = AF_INET, .sin_port = htons(port) };
    struct timeval tv = { c->s->timeout > 0 ? c->s->timeout : 0, 0 };
    char host[64] = "";
    sscanf(ip, "%63s", host);
    if (inet_pton(AF_INET, host, &addr.sin_addr) != 1)
        return fail(c, GTP_BAD_ARGUMENT, 0, "IP is invalid: %s", ip);
    if ((c->s->fd = socket(AF_INET, SOCK_STREAM, 0)) < 0)
        return fail(c, GTP_NETWORK, errno, "socket failed: %s", strerror(errno));
    setsockopt(c->s->fd, SOL_SOCKET, SO_RCVTIMEO, &tv, sizeof tv);
    setsockopt(c->s->fd, SOL_SOCKET, SO_SNDTIMEO, &tv, sizeof tv);
    if (connect(c->s->fd, (struct sockaddr *)&addr, sizeof addr))
        return fail(c, GTP_NETWORK, errno, "cannot connect to %s:%d: %s", host, port,
                    strerror(errno));
    return send_line(c, "LOGIN\t%s\t%s", user, pass) ? -1 : reply(c, NULL);
}

JNIEXPORT jint JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpLogin(JNIEnv *env, jobject self,
    jobject id, jstring ip, jint port, jstring user, jstring pass, jint timeout)
{
    struct call c;
    struct session *s = calloc(1, sizeof *s);
    char host[PATH_MAX], name[PATH_MAX], word[PATH_MAX];
    begin(&c, env, id);
    c.s = s;
    s->fd = -1;
    s->timeout = timeout;
    if (open_session(&c, cstr(env, ip, host), port, cstr(env, user, name), cstr(env, pass, word))) {
        if (s->fd >= 0)
            close(s->fd);
        free(s);
        return finish(&c, -1, 1);
    }
    set_long(env, id, "address", s);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpLogout(JNIEnv *env, jobject self,
    jobject id)
{
    struct call c;
    if (begin(&c, env, id))
        return finish(&c, -1, 1);
    if (send_line(&c, "BYE") == 0)
        reply(&c, NULL);
    close(c.s->fd);
    free(c.s);
    set_long(env, id, "address", NULL);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpSetOption(JNIEnv *env, jobject self,
    jobject id, jstring optionName, jstring optionVal)
{
    struct call c;
    char name[PATH_MAX], val[PATH_MAX];
    int rc = begin(&c, env, id);
    cstr(env, optionName, name);
    cstr(env, optionVal, val);
    if (!rc && strcmp(name, "overwrite"))
        rc = fail(&c, GTP_BAD_ARGUMENT, 0, "unknown option: %s", name);
    else if (!rc && strcmp(val, "0") && strcmp(val, "1"))
        rc = fail(&c, GTP_BAD_ARGUMENT, 0, "overwrite must be 0 or 1: %s", val);
    else if (!rc)
        (*env)->SetCharField(env, id, fid(env, id, "overwrite", "C"), val[0] - '0');
    return finish(&c, rc, 1);
}

JNIEXPORT jint JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpUpload(JNIEnv *env, jobject self,
    jobject id, jstring localFileName, jstring remoteFileName)
{
    return transfer(env, id, localFileName, remoteFileName, 1, 0);
}

JNIEXPORT jint JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpDownload(JNIEnv *env, jobject self,
    jobject id, jstring remoteFileName, jstring localFileName)
{
    return transfer(env, id, remoteFileName, localFileName, 0, 0);
}

JNIEXPORT jint JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpReupload(JNIEnv *env, jobject self,
    jobject id, jstring localFileName, jstring remoteFileName)
{
    return transfer(env, id, localFileName, remoteFileName, 1, 1);
}

JNIEXPORT jint JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpRedownload(JNIEnv *env, jobject self,
    jobject id, jstring remoteFileName, jstring localFileName)
{
    return transfer(env, id, remoteFileName, localFileName, 0, 1);
}

JNIEXPORT jint JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpUploadStream(JNIEnv *env,
    jobject self, jobject id, jbyteArray srcFileBuf, jint bufLen, jstring destFileName)
{
    struct call c;
    char dest[PATH_MAX];
    int rc = begin(&c, env, id);
    cstr(env, destFileName, dest);
    if (!rc) {
        jbyte *buf = (*env)->GetByteArrayElements(env, srcFileBuf, NULL);
        rc = note(&c, "upload", "-", dest, upload(&c, NULL, (char *)buf, bufLen, dest, 0));
        (*env)->ReleaseByteArrayElements(env, srcFileBuf, buf, JNI_ABORT);
    }
    return finish(&c, rc, 1);
}

JNIEXPORT jbyteArray JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpDownloadStream(JNIEnv *env,
    jobject self, jobject id, jstring srcFileName)
{
    struct call c;
    char src[PATH_MAX], *buf = NULL;
    long long len = 0;
    jbyteArray out = NULL;
    int rc = begin(&c, env, id);
    cstr(env, srcFileName, src);
    if (!rc && !(buf = get(&c, src, 0, &len)))
        rc = -1;
    if (c.s)
        note(&c, "download", src, "-", rc);
    if (buf) {
        out = (*env)->NewByteArray(env, len);
        (*env)->SetByteArrayRegion(env, out, 0, len, (jbyte *)buf);
        free(buf);
    }
    finish(&c, rc, 1);
    return out;
}

JNIEXPORT jint JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpDeleteOneFile(JNIEnv *env,
    jobject self, jobject id, jstring deleteFileName)
{
    struct call c;
    char path[PATH_MAX];
    int rc = begin(&c, env, id);
    cstr(env, deleteFileName, path);
    if (!rc)
        rc = note(&c, "delete", path, "-", send_line(&c, "DEL\t%s", path) ? -1 : reply(&c, NULL));
    return finish(&c, rc, 1);
}

JNIEXPORT jobjectArray JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpUploadDir(JNIEnv *env,
    jobject self, jobject id, jstring localDirName, jstring remoteDirName)
{
    return transfer_dir(env, id, localDirName, remoteDirName, 1);
}

JNIEXPORT jobjectArray JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpDownloadDir(JNIEnv *env,
    jobject self, jobject id, jstring remoteDirName, jstring localDirName)
{
    return transfer_dir(env, id, remoteDirName, localDirName, 0);
}

JNIEXPORT jint JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpCreateList(JNIEnv *env,
    jobject self, jobject list)
{
    struct list *l = calloc(1, sizeof *l);
    set_long(env, list, "address", l);
    sync_list(env, list, l);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpDestroyList(JNIEnv *env,
    jobject self, jobject list)
{
    struct list *l = list_of(env, list), none = { 0 };
    if (!l) {
        throw_gtp(env, GTP_NO_LIST, 0, "transfer list not created");
        return -1;
    }
    free_items(l);
    free(l);
    set_long(env, list, "address", NULL);
    sync_list(env, list, &none);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpListAdd(JNIEnv *env, jobject self,
    jobject list, jstring fileName, jstring destDirname)
{
    struct list *l = list_of(env, list);
    char src[PATH_MAX], dest[PATH_MAX];
    if (!l) {
        throw_gtp(env, GTP_NO_LIST, 0, "transfer list not created");
        return -1;
    }
    add_item(l, cstr(env, fileName, src), cstr(env, destDirname, dest));
    sync_list(env, list, l);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpListDel(JNIEnv *env, jobject self,
    jobject list, jobject pFile)
{
    struct list *l = list_of(env, list);
    struct item *it = find(l, get_long(env, pFile, "address"));
    if (!it)
        return 1;
    *(it->prev ? &it->prev->next : &l->head) = it->next;
    *(it->next ? &it->next->prev : &l->tail) = it->prev;
    for (struct item *after = it->next; after; after = after->next)
        after->index--;
    l->total--;
    free_item(it);
    sync_list(env, list, l);
    return 0;
}

JNIEXPORT jint JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpListGetHead(JNIEnv *env,
    jobject self, jobject list, jobject head)
{
    struct list *l = list_of(env, list);
    return fill(env, head, l ? l->head : NULL);
}

JNIEXPORT jint JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpListGetNext(JNIEnv *env,
    jobject self, jobject list, jobject curFile, jobject nextFile)
{
    struct item *it = find(list_of(env, list), get_long(env, curFile, "address"));
    return fill(env, nextFile, it ? it->next : NULL);
}

JNIEXPORT jint JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpListGetPrev(JNIEnv *env,
    jobject self, jobject list, jobject curFile, jobject preFile)
{
    struct item *it = find(list_of(env, list), get_long(env, curFile, "address"));
    return fill(env, preFile, it ? it->prev : NULL);
}

JNIEXPORT jint JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpScanLocalDirToList(JNIEnv *env,
    jobject self, jobject list, jstring localDirName, jstring fileNameFilter, jint bIncludeSubdirs)
{
    struct list *l = list_of(env, list);
    char dir[PATH_MAX], filter[PATH_MAX];
    int rc = !l || scan_local(l, cstr(env, localDirName, dir), "", cstr(env, fileNameFilter, filter),
                              bIncludeSubdirs);
    if (l)
        sync_list(env, list, l);
    return rc;
}

JNIEXPORT jint JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpScanRemoteDirToList(JNIEnv *env,
    jobject self, jobject id, jobject list, jstring remoteDirName, jstring fileNameFilter,
    jint bIncludeSubdirs)
{
    struct call c;
    struct list *l = list_of(env, list);
    char dir[PATH_MAX], filter[PATH_MAX];
    int rc = begin(&c, env, id);
    cstr(env, remoteDirName, dir);
    cstr(env, fileNameFilter, filter);
    if (!rc && !l)
        rc = fail(&c, GTP_NO_LIST, 0, "transfer list not created");
    if (!rc) {
        rc = scan_remote(&c, l, dir, filter, bIncludeSubdirs);
        sync_list(env, list, l);
    }
    return finish(&c, rc, 0);
}

JNIEXPORT jint JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpUploadList(JNIEnv *env,
    jobject self, jobject id, jobject list, jstring destDirName)
{
    return transfer_list(env, id, list, destDirName, 1, 0);
}

JNIEXPORT jint JNICALL Java_com_pelbevia_gtp_ClientKernel_gtpDownloadList(JNIEnv *env,
    jobject self, jobject id, jobject list, jstring destDirName)
{
    return transfer_list(env, id, list, destDirName, 0, 1);
}
