/*
 * Tests GtpClient end to end against the server in stubs/GtpStubServer.java, which the static
 * setup launches in a child JVM on a free port. That server serves the class-wide temp folder root
 * and accepts user "user" with password "secret". Each test builds its own client, usually through
 * loggedIn(). It writes fixtures straight into root or the per-test folder local, runs a job, then
 * checks the bytes on disk and the counters or error fields the client exposes. Remote names
 * differ between tests because root is shared. Every test that connects relies on startServer
 * having set port first.
 */
package com.pelbevia.gtp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Runs each job through GtpClient against the stand-in server, which this class starts on
 * 127.0.0.1 and a free port, with the folder root as the server's files.
 */
@Timeout(60)
class GtpClientTest {
    /**
     * Loopback address, matching the server, which binds only to InetAddress.getLoopbackAddress().
     */
    private static final String HOST = "127.0.0.1";

    @TempDir
    static Path root;

    /**
     * A fresh folder for each test, holding the client-side files.
     */
    @TempDir
    Path local;

    private static Process server;

    /**
     * Set from the server's first output line in startServer and read by every test that connects.
     */
    private static int port;

    @BeforeAll
    static void startServer() throws Exception {
        // Runs the server source file with the launcher of the running JDK. Port "0" makes the
        // server take a free port, and the credentials here are the ones loggedIn and the tests
        // use. Stderr is merged into the stream read below.
        server = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
          "stubs/GtpStubServer.java", "0", root.toString(), "user", "secret")
          .redirectErrorStream(true).start();
        // Blocks until the server prints its first line; readLine gives null if the process ends
        // without output, and parsing then fails.
        String line = new BufferedReader(new InputStreamReader(server.getInputStream(),
          StandardCharsets.UTF_8)).readLine();
        port = Integer.parseInt(line.substring(line.lastIndexOf(':') + 1));
    }

    @AfterAll
    static void stopServer() {
        // The server loops in accept forever, so the process has to be ended from here.
        server.destroy();
    }

    /**
     * Logs in with the server's credentials and a 60 timeout; a refused login throws, ending the
     * calling test there.
     */
    private static GtpClient loggedIn() throws GtpException {
        GtpClient client = new GtpClient();
        client.gtp_Login(HOST, port, "user", "secret", 60);
        return client;
    }

    private static Path write(Path file, String text) throws Exception {
        // Parent folders are made first so fixtures such as download/down.txt take one call; the
        // returned path is the file written.
        Files.createDirectories(file.getParent());
        return Files.writeString(file, text);
    }

    @Test
    void loginOpensSession() throws Exception {
        GtpClient client = new GtpClient();
        // A timeout of -1 is accepted here, while the argument test below shows 30 rejected and
        // the other tests use 60.
        assertEquals(0, client.gtp_Login(HOST, port, "user", "secret", -1));
        assertEquals(0, client.getGtpErrNo());
        assertEquals(0, client.gtp_setOption("overwrite", "0"));
        client.gtp_Logout();
    }

    @Test
    void loginChecksArgumentsInOrderBeforeAnyNativeCall() {
        GtpClient client = new GtpClient();
        // messages[i] is the exact text expected from calls[i]; the texts must match character for
        // character.
        String[] messages = {"IP is invalid!", "Username is invalid!", "Password is invalid!",
            "Port must be betwen 1025 and 65500!", "IP is invalid!", "Username is too long!",
            "Password is too long!", "Timeout is invalid!"};
        // Each call fixes the argument that failed before and breaks a later one, exposing the
        // check order: host null, user null, password null, port 1023 (1024 passes), host
        // "localhost", user 65 chars (64 passes), password 17 chars, timeout 30.
        Executable[] calls = {
            () -> client.gtp_Login(null, 0, null, null, 0),
            () -> client.gtp_Login(HOST, 0, null, null, 0),
            () -> client.gtp_Login(HOST, 0, "user", null, 0),
            () -> client.gtp_Login("host", 1023, "user", "secret", 0),
            () -> client.gtp_Login("localhost", 1024, "u".repeat(65), "secret", 0),
            () -> client.gtp_Login(HOST, 1024, "u".repeat(65), "p".repeat(17), 0),
            () -> client.gtp_Login(HOST, 1024, "u".repeat(64), "p".repeat(17), 0),
            () -> client.gtp_Login(HOST, 1024, "user", "secret", 30)};
        for (int i = 0; i < calls.length; i++) {
            GtpException e = assertThrows(GtpException.class, calls[i]);
            assertEquals(messages[i], e.getMessage());
            // The error number stays 0 for these failures, unlike the server refusal below, which
            // sets a non-zero one.
            assertEquals(0, e.getGtpErrno());
        }
    }

    @Test
    void refusedLoginIsReadBack() {
        GtpClient client = new GtpClient();
        // A space is added after the host, yet the expected result is still the server's refusal,
        // so the connection is made.
        GtpException e = assertThrows(GtpException.class,
          () -> client.gtp_Login(HOST + " ", port, "user", "wrong", 60));
        // The cause is the server's reply "ERR login refused: wrong user or password" without its
        // "ERR " prefix.
        assertEquals("login refused: wrong user or password", e.getGtpErrorCause());
        assertEquals(e.getGtpErrorCause(), e.getMessage());
        assertNotEquals(0, e.getGtpErrno());
        assertEquals(e.getGtpErrno(), client.getGtpErrNo());
        assertEquals(e.getGtpErrorCause(), client.getGtpErrStr());
        assertEquals(0, client.getGtpsysErrNo());
        // The tlq fields and the user return code must add up to zero here.
        assertEquals(0, e.getTlqExpno() + client.getTlqExpno() + client.getTlqsysExpno()
          + client.getUserRetCode());
        assertNull(client.getTlqcause());
        // The string ends like ":gtpsyserr:0,gtperrno:N:<cause>,tlqsyserr:0,tlqerrno:0:null", with
        // N the client error number.
        assertTrue(e.toString().endsWith(":gtpsyserr:0,gtperrno:" + e.getGtpErrno() + ":"
          + e.getGtpErrorCause() + ",tlqsyserr:0,tlqerrno:0:null"));
    }

    @Test
    void failedConnectCarriesSystemErrno() throws Exception {
        int closedPort;
        // Binds port 0 to learn a free port, then closes the socket, so nothing listens there when
        // the client connects.
        try (ServerSocket probe = new ServerSocket(0)) {
            closedPort = probe.getLocalPort();
        }
        GtpClient client = new GtpClient();
        GtpException e = assertThrows(GtpException.class,
          () -> client.gtp_Login(HOST, closedPort, "user", "secret", 60));
        // A failed connect sets the system error number, and the client getter reports the same
        // value.
        assertNotEquals(0, e.getGtpSysErrNo());
        assertEquals(e.getGtpSysErrNo(), client.getGtpsysErrNo());
    }

    @Test
    void logoutEndsSession() throws Exception {
        GtpClient client = loggedIn();
        assertEquals(0, client.gtp_Logout());
        // A second logout also returns 0.
        assertEquals(0, client.gtp_Logout());
        GtpException e = assertThrows(GtpException.class, () -> client.gtp_deleteonefile("x"));
        assertEquals("not logged in", e.getMessage());
    }

    @Test
    void callsBeforeLoginFail() throws Exception {
        GtpClient client = new GtpClient();
        GtpException e = assertThrows(GtpException.class, () -> client.gtp_upload("a", "b"));
        assertEquals("not logged in", e.getMessage());
        assertEquals(e.getGtpErrno(), client.getGtpErrNo());
        // List calls work without a login; uploadlist reports failure as a non-zero return rather
        // than throwing, with the text in getGtpErrStr.
        client.gtp_createlist();
        assertNotEquals(0, client.gtp_uploadlist("x"));
        assertEquals("not logged in", client.getGtpErrStr());
        client.gtp_destroylist();
    }

    @Test
    void overwriteOption() throws Exception {
        GtpClient client = loggedIn();
        Path file = write(local.resolve("new.txt"), "new");
        Path copy = write(local.resolve("copy.txt"), "local");
        write(root.resolve("overwrite.txt"), "old");
        // With overwrite still off, an existing destination fails in both directions: on the
        // server for upload, in local copy.txt for download.
        GtpException e = assertThrows(GtpException.class,
          () -> client.gtp_upload(file.toString(), "overwrite.txt"));
        assertEquals("destination exists: overwrite.txt", e.getMessage());
        assertThrows(GtpException.class,
          () -> client.gtp_download("overwrite.txt", copy.toString()));
        // After overwrite is set to "1" the same two transfers replace the old contents.
        assertEquals(0, client.gtp_setOption("overwrite", "1"));
        client.gtp_upload(file.toString(), "overwrite.txt");
        assertEquals("new", Files.readString(root.resolve("overwrite.txt")));
        client.gtp_download("overwrite.txt", copy.toString());
        assertEquals("new", Files.readString(copy));
        // An unknown option name throws instead of returning non-zero.
        e = assertThrows(GtpException.class, () -> client.gtp_setOption("compress", "1"));
        assertEquals("unknown option: compress", e.getMessage());
    }

    @Test
    void uploadFile() throws Exception {
        GtpClient client = loggedIn();
        byte[] data = new byte[200_000];
        // Seed 4 gives the same 200,000 bytes on every run.
        new java.util.Random(4).nextBytes(data);
        Path file = Files.write(local.resolve("up.bin"), data);
        // The server strips the leading slash, resolves the path under root and creates the
        // missing folders upload/new.
        assertEquals(0, client.gtp_upload(file.toString(), "/upload/new/up.bin"));
        assertArrayEquals(data, Files.readAllBytes(root.resolve("upload/new/up.bin")));
        GtpException e = assertThrows(GtpException.class,
          () -> client.gtp_upload(local.resolve("missing").toString(), "upload/missing"));
        // Uploading a local file that does not exist throws, and the message contains "No such
        // file".
        assertTrue(e.getMessage().contains("No such file"), e.getMessage());
    }

    @Test
    void downloadFile() throws Exception {
        GtpClient client = loggedIn();
        write(root.resolve("download/down.txt"), "down");
        // Neither new nor dir exists locally, so the download has to create the parent folders.
        Path copy = local.resolve("new/dir/down.txt");
        assertEquals(0, client.gtp_download("download/down.txt", copy.toString()));
        assertEquals("down", Files.readString(copy));
        GtpException e = assertThrows(GtpException.class,
          () -> client.gtp_download("download/missing", local.resolve("m").toString()));
        // The server's reply text for a missing file comes back as the exception message.
        assertEquals("no such file: download/missing", e.getMessage());
    }

    @Test
    void uploadByteArray() throws Exception {
        GtpClient client = loggedIn();
        assertEquals(0, client.gtp_uploadstream("bytes".getBytes(), "stream/up.txt"));
        assertEquals("bytes", Files.readString(root.resolve("stream/up.txt")));
    }

    @Test
    void downloadByteArray() throws Exception {
        GtpClient client = loggedIn();
        write(root.resolve("stream.txt"), "stream");
        assertArrayEquals("stream".getBytes(), client.gtp_downloadstream("stream.txt"));
    }

    @Test
    void resumeUpload() throws Exception {
        GtpClient client = loggedIn();
        Path file = write(local.resolve("full.txt"), "0123456789");
        // The remote file already holds the first five bytes and must end with all ten; a second
        // reupload to a missing file must send the whole file.
        write(root.resolve("resume/part.txt"), "01234");
        assertEquals(0, client.gtp_reupload(file.toString(), "resume/part.txt"));
        assertEquals("0123456789", Files.readString(root.resolve("resume/part.txt")));
        client.gtp_reupload(file.toString(), "resume/none.txt");
        assertEquals("0123456789", Files.readString(root.resolve("resume/none.txt")));
    }

    @Test
    void resumeDownload() throws Exception {
        GtpClient client = loggedIn();
        write(root.resolve("resume.txt"), "0123456789");
        // The local file holds the first five bytes; redownload must complete it to all ten.
        Path part = write(local.resolve("part.txt"), "01234");
        assertEquals(0, client.gtp_redownload("resume.txt", part.toString()));
        assertEquals("0123456789", Files.readString(part));
    }

    @Test
    void deleteRemoteFile() throws Exception {
        GtpClient client = loggedIn();
        write(root.resolve("delete.txt"), "gone");
        assertEquals(0, client.gtp_deleteonefile("delete.txt"));
        assertFalse(Files.exists(root.resolve("delete.txt")));
        // The file is gone after the first delete, so the second one throws.
        assertThrows(GtpException.class, () -> client.gtp_deleteonefile("delete.txt"));
    }

    @Test
    void transferLog() throws Exception {
        GtpClient client = loggedIn();
        Path log = local.resolve("transfer.log");
        // Only the two jobs run while writelog is 1 are logged, one line each. The second line
        // holds tab-separated fields ending in "delete", the remote name, "-" and "success".
        client.setLogname(log.toString());
        client.setWritelog(1);
        client.gtp_uploadstream("x".getBytes(), "log.txt");
        client.gtp_deleteonefile("log.txt");
        List<String> lines = Files.readAllLines(log);
        assertEquals(2, lines.size());
        assertTrue(lines.get(1).matches(".*\tdelete\tlog.txt\t-\tsuccess"), lines.get(1));
        client.setWritelog(0);
        client.gtp_uploadstream("x".getBytes(), "log.txt");
        // With writelog back at 0 the upload adds no line, so the count stays at 2.
        assertEquals(2, Files.readAllLines(log).size());
    }

    /** Makes a.txt, b.log and sub/c.txt under dir, each holding its own relative name. */
    private static Path tree(Path dir) throws Exception {
        // Each file holds its own relative name, so arrived contents show which source they came
        // from.
        for (String name : new String[] {"a.txt", "b.log", "sub/c.txt"}) {
            write(dir.resolve(name), name);
        }
        return dir;
    }

    /** Checks a directory transfer of tree() in which b.log met an existing destination. */
    private static void assertTreeSent(GtpClient client, TransDirResult[] results, String from,
                                       String to, Path arrived) throws Exception {
        assertEquals(3, results.length);
        assertEquals(3, client.getTotalFileNumber());
        assertEquals(2, client.getSuccNumber());
        assertEquals(1, client.getFailNumber());
        for (TransDirResult result : results) {
            // Strips "from/" from the source path, so "downdir/sub/c.txt" gives "sub/c.txt"; the
            // destination must then be to + "/" + that name.
            String rel = result.getSrcfilename().substring(from.length() + 1);
            assertEquals(to + "/" + rel, result.getDestfilename());
            if (rel.equals("b.log")) {
                assertEquals("destination exists: " + to + "/b.log", result.getTransResult());
            } else {
                assertEquals("success", result.getTransResult());
                assertEquals(rel, Files.readString(arrived.resolve(rel)));
            }
        }
    }

    @Test
    void uploadDirectory() throws Exception {
        GtpClient client = loggedIn();
        Path dir = tree(local.resolve("src"));
        // The existing b.log makes that one transfer fail while overwrite is off, giving 2
        // successes and 1 failure.
        write(root.resolve("updir/b.log"), "old");
        assertTreeSent(client, client.gtp_uploadDir(dir.toString(), "updir"), dir.toString(),
          "updir", root.resolve("updir"));
    }

    @Test
    void downloadDirectory() throws Exception {
        GtpClient client = loggedIn();
        tree(root.resolve("downdir"));
        // write returns out/b.log; its parent out is the download target, which already holds
        // b.log.
        Path out = write(local.resolve("out/b.log"), "old").getParent();
        assertTreeSent(client, client.gtp_downloadDir("downdir", out.toString()), "downdir",
          out.toString(), out);
    }

    @Test
    void batchUpload() throws Exception {
        GtpClient client = loggedIn();
        Path dir = tree(local.resolve("src"));
        client.gtp_createlist();
        // The non-recursive scan for *.txt adds only a.txt, so sub/c.txt is skipped. listadd maps
        // b.log to extra/b.log, and each destination is placed under batchup, for a total of 2.
        assertEquals(0, client.gtp_ScanLocalDirToList(dir.toString(), "*.txt", 0));
        client.gtp_listadd(dir.resolve("b.log").toString(), "extra/b.log");
        assertEquals(0, client.gtp_uploadlist("batchup"));
        assertEquals(2, client.getTotalFileNumber());
        assertEquals(2, client.getSuccNumber());
        assertEquals("a.txt", Files.readString(root.resolve("batchup/a.txt")));
        assertEquals("b.log", Files.readString(root.resolve("batchup/extra/b.log")));
        assertFalse(Files.exists(root.resolve("batchup/sub")));
        client.gtp_destroylist();

        client.gtp_createlist();
        // The recursive scan adds a.txt and sub/c.txt, but batchup/a.txt exists from the first
        // round. With overwrite off that makes 2 total, 1 failure and a non-zero return.
        client.gtp_ScanLocalDirToList(dir.toString(), "*.txt", 1);
        assertNotEquals(0, client.gtp_uploadlist("batchup"));
        assertEquals(2, client.getTotalFileNumber());
        assertEquals(1, client.getFailNumber());
        assertEquals("sub/c.txt", Files.readString(root.resolve("batchup/sub/c.txt")));
        client.gtp_destroylist();
    }

    @Test
    void batchDownload() throws Exception {
        GtpClient client = loggedIn();
        tree(root.resolve("batchdown"));
        Path out = local.resolve("out");
        client.gtp_createlist();
        // The recursive remote scan adds a.txt and sub/c.txt, and listadd maps b.log to
        // logs/b.log; all three land under out.
        assertEquals(0, client.gtp_ScanRemoteDirToList("batchdown", "*.txt", 1));
        client.gtp_listadd("batchdown/b.log", "logs/b.log");
        assertEquals(0, client.gtp_downloadlist(out.toString()));
        assertEquals(3, client.getSuccNumber());
        assertEquals("a.txt", Files.readString(out.resolve("a.txt")));
        assertEquals("sub/c.txt", Files.readString(out.resolve("sub/c.txt")));
        assertEquals("b.log", Files.readString(out.resolve("logs/b.log")));
        client.gtp_destroylist();
    }

    @Test
    void walkAndEditList() throws Exception {
        // Walking and editing the list needs no login.
        GtpClient client = new GtpClient();
        client.gtp_createlist();
        for (String name : new String[] {"one", "two", "three"}) {
            client.gtp_listadd(name, name);
        }
        GtpTransFile file = new GtpTransFile();
        List<String> names = new ArrayList<>();
        // Passing the same object as current and result advances it in place until next returns
        // non-zero after "three".
        for (int status = client.gtp_listgethead(file); status == 0;
             status = client.gtp_listgetnext(file, file)) {
            names.add(file.getSrcfilename());
        }
        // Status starts at 0, so "three", still held in file, is recorded again before prev walks
        // back to "one".
        for (int status = 0; status == 0; status = client.gtp_listgetprev(file, file)) {
            names.add(file.getSrcfilename());
        }
        assertEquals(List.of("one", "two", "three", "three", "two", "one"), names);

        GtpTransFile two = new GtpTransFile();
        // file holds "one" after the backward walk, so next yields "two". Once "two" is deleted,
        // next from "one" gives "three".
        client.gtp_listgetnext(file, two);
        assertEquals(0, client.gtp_listdel(two));
        assertEquals(0, client.gtp_listgetnext(file, two));
        assertEquals("three", two.getSrcfilename());
        client.gtp_destroylist();
    }
}
