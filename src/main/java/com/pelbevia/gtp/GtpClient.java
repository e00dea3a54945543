package com.pelbevia.gtp;

/**
 * Each method forwards to ClientKernel with this client's gtp_id and gtp_list. Error details and
 * counters are read back from gtp_id afterwards.
 */
public class GtpClient {
    private ClientKernel ck;            
    private GtpId gtp_id;               
    private GtpList gtp_list;           
    private GtpTransFile gtp_transfile; 

    /**
     * Every instance gets its own handle objects, so two clients share no state. Within one
     * client, all calls reuse the same GtpId and GtpList.
     */
    public GtpClient() {
        super();
        ck = new ClientKernel();
        gtp_id = new GtpId();
        gtp_list = new GtpList();
        gtp_transfile = new GtpTransFile();
    }

    /**
     * Checks run in this order: nulls, port, IP format, username and password length, timeout. The
     * first failure throws a message-only GtpException, with every error code 0, and no native
     * call is made.
     */
    public int gtp_Login(String ip, int port, String userName, String password,
                         int timeOut) throws GtpException {
        if (null == ip) {
            throw new GtpException("IP is invalid!");

        }
        if (null == userName) {
            throw new GtpException("Username is invalid!");

        }
        if (null == password) {
            throw new GtpException("Password is invalid!");

        }
        // The accepted range is 1024 through 65500 inclusive. For example, 1023 and 65501 both
        // throw.
        if (port > 65500 || port < 1024) {
            throw new GtpException("Port must be betwen 1025 and 65500!");
        }
        // Only a dotted-quad IPv4 address passes, so host names are rejected. Each octet is one or
        // two digits (a leading zero is allowed, as in 09) or 100-255. The last octet may be
        // followed by one whitespace character.
        if (!ip.matches("^(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\."
          + "(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\."
          + "(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5])\\."
          + "(\\d{1,2}|1\\d\\d|2[0-4]\\d|25[0-5]|1\\d\\d\\s|\\d{1,2}\\s|2[0-4]" +
                "\\d\\s|25[0-5]\\s)$")) {
            throw new GtpException("IP is invalid!");

        }
        // Lengths are counted in Java chars, not bytes. Up to 64 chars pass for the username and
        // up to 16 for the password.
        if (userName.length() > 64) {
            throw new GtpException("Username is too long!");

        }
        if (password.length() > 16) {
            throw new GtpException("Password is too long!");

        }
        // Values 0 through 30 throw. A negative value or anything above 30 is passed on to the
        // native call.
        if (timeOut >= 0 && timeOut <= 30) {
            throw new GtpException("Timeout is invalid!");
        }
        // gtp_id is filled here and passed to every later session call on this client.
        return ck.gtpLogin(gtp_id, ip, port, userName, password, timeOut);
    }

    /**
     * gtp session logout
     *
     * @return 0 if success
     * @throws GtpException
     */
    public int gtp_Logout() throws GtpException {
        int i = 0;
        // While gtp_id's address is still 0, no native call is made and 0 is returned.
        if (gtp_id.getAddress() != 0) {
            i = ck.gtpLogout(gtp_id);
        }
        return i;

    }

    public int gtp_setOption(String optionName, String optionVal)
      throws GtpException {
        return ck.gtpSetOption(gtp_id, optionName, optionVal);
    }

    /**
     * 文件上传到文件,字节流传输
     *
     * @param localFileName  need put file full name
     * @param destFileName  the path and file name when put to.
     * @return 0 if success
     * @throws GtpException
     */
    public int gtp_upload(String localFileName, String destFileName)
      throws GtpException {
        return ck.gtpUpload(gtp_id, localFileName, destFileName);
    }

    /**
     * 目录上传到目录,字节流传输
     *
     * @param localDirName  the directory need to put
     * @param destDirName  the directory to put into
     * @throws GtpException
     * @return transfer results of the files
     */
    public TransDirResult[] gtp_uploadDir(String localDirName,
                                          String destDirName) throws GtpException {
        return ck.gtpUploadDir(gtp_id, localDirName, destDirName);
    }

    /**
     * 文件下载到文件,字节流传输
     *
     * @param srcFileName  the file fullname on sever
     * @param localFileName  the file fullname at local
     * @return 0 if success
     * @throws GtpException
     */
    public int gtp_download(String srcFileName, String localFileName)
      throws GtpException {
        return ck.gtpDownload(gtp_id, srcFileName, localFileName);
    }

    /**
     * 目录下载到目录,字节流传输
     *
     * @param srcDirName  the directory on sever
     * @param localDirName  the directory at local
     * @return transfer results of the files
     * @throws GtpException
     */
    public TransDirResult[] gtp_downloadDir(String srcDirName,
                                            String localDirName) throws GtpException {
        return ck.gtpDownloadDir(gtp_id, srcDirName, localDirName);
    }

    /**
     * 字节数组上传到文件
     *
     * @param data local file data,is byte[ ]
     * @param destFileName  the path and file name when put to.
     * @return 0 if success
     * @throws GtpException
     */
    public int gtp_uploadstream(byte[] data, String destFileName)
      throws GtpException {
        // A null data array throws NullPointerException at data.length, before any native call.
        return ck.gtpUploadStream(gtp_id, data, data.length, destFileName);
    }

    /**
     * 文件下载为字节数组
     *
     * @param srcFileName  the file on sever
     * @return file data,is byte[ ]
     * @throws GtpException
     */
    public byte[] gtp_downloadstream(String srcFileName) throws GtpException {
        return ck.gtpDownloadStream(gtp_id, srcFileName);
    }

    /**
     * 文件重新上传到文件
     *
     * @param localFileName  local file full name
     * @param destFileName  the path and file name when put to.
     * @return 0 if success
     * @throws GtpException
     */
    public int gtp_reupload(String localFileName, String destFileName)
      throws GtpException {
        return ck.gtpReupload(gtp_id, localFileName, destFileName);
    }

    /**
     * 文件重新下载到文件
     *
     * @param srcFileName  the file need to download on the severs
     * @param localFileName  file name to save at local
     * @return 0 if success
     * @throws GtpException
     */
    public int gtp_redownload(String srcFileName, String localFileName)
      throws GtpException {
        return ck.gtpRedownload(gtp_id, srcFileName, localFileName);
    }

    /**
     * 删除一个文件
     *
     * @param deleteFileName
     * @return 0 if success
     * @throws GtpException
     */
    public int gtp_deleteonefile(String deleteFileName) throws GtpException {
        return ck.gtpDeleteOneFile(gtp_id, deleteFileName);
    }

    /**
     * 创建一个传输链表
     *
     * @return 0 if success
     * @throws GtpException
     */
    public int gtp_createlist() throws GtpException {
        // Upload and download batches use the same single gtp_list held by this client.
        return ck.gtpCreateList(gtp_list);
    }

    /**
     * 根据目录和文件匹配规则扫描本地目录，创建上传列表
     *
     * @param localDir
     * @param filter
     * @param includeSubDir
     * @return 0 if success
     * @throws GtpException
     */
    public int gtp_ScanLocalDirToList(String localDir, String filter,
                                      int includeSubDir) throws GtpException {
        // Takes no gtp_id, unlike the remote scan, which also needs the session.
        return ck.gtpScanLocalDirToList(gtp_list, localDir, filter,
          includeSubDir);
    }

    /**
     * 链表上传到服务器上
     *
     * @param remoteDir
     * @return 0 if success
     * @throws GtpException
     */
    public int gtp_uploadlist(String remoteDir) throws GtpException {
        return ck.gtpUploadList(gtp_id, gtp_list, remoteDir);
    }

    /**
     * 释放传输链表
     *
     * @return 0 if success
     * @throws GtpException
     */
    public int gtp_destroylist() throws GtpException {
        return ck.gtpDestroyList(gtp_list);
    }

    /**
     * 批量下载接口。应用程序将要下载的文件添加至下载列表之后，调用该函数
     *
     * @param localDir  the dir to save the downlist files
     * @return 0 if success
     * @throws GtpException
     */
    public int gtp_downloadlist(String localDir) throws GtpException {
        return ck.gtpDownloadList(gtp_id, gtp_list, localDir);
    }

    /**
     * 扫描远程目录的文件，并添加列表
     *
     * @param remoteDir
     * @param filter
     * @param includeSubDir
     * @return 0 if success
     * @throws GtpException
     */
    public int gtp_ScanRemoteDirToList(String remoteDir, String filter,
                                       int includeSubDir) throws GtpException {
        return ck.gtpScanRemoteDirToList(gtp_id, gtp_list, remoteDir, filter,
          includeSubDir);
    }

    /**
     * 添加一个文件到批量传输链表中
     *
     * @param srcfile
     * @param destfile
     * @return 0 if success
     * @throws GtpException
     */
    public int gtp_listadd(String srcfile, String destfile)
      throws GtpException {
        return ck.gtpListAdd(gtp_list, srcfile, destfile);
    }

    /**
     * 从传输链表中删除一个传输项
     *
     * @param file
     * @return 0 if success
     * @throws GtpException
     */
    public int gtp_listdel(GtpTransFile file) throws GtpException {
        return ck.gtpListDel(gtp_list, file);
    }

    /**
     * 检索传输链表中指定传输项的前一项
     *
     * @param file
     * @param prev
     * @return 0 if success
     * @throws GtpException
     */
    public int gtp_listgetprev(GtpTransFile file, GtpTransFile prev)
      throws GtpException {
        return ck.gtpListGetPrev(gtp_list, file, prev);
    }

    /**
     * 检索传输链表中指定传输项的后一项
     *
     * @param file
     * @param next
     * @return 0 if success
     * @throws GtpException
     */
    public int gtp_listgetnext(GtpTransFile file, GtpTransFile next)
      throws GtpException {
        return ck.gtpListGetNext(gtp_list, file, next);
    }

    /**
     * 获得传输链表的第一项
     *
     * @param file
     * @return 0 if success
     * @throws GtpException
     */
    public int gtp_listgethead(GtpTransFile file) throws GtpException {
        return ck.gtpListGetHead(gtp_list, file);
    }

    /**
     * These error getters read from gtp_id rather than from a thrown GtpException. GtpId has no
     * Java setters for these fields.
     */
    public int getTlqExpno() {
        return gtp_id.getTlqExpno();
    }

    public int getTlqsysExpno() {
        return gtp_id.getTlqsysExpno();
    }

    public String getTlqcause() {
        return gtp_id.getTlqcause();
    }

    public int getGtpErrNo() {
        return gtp_id.getGtpErrNo();
    }

    public int getGtpsysErrNo() {
        return gtp_id.getGtpsysErrNo();
    }

    public String getGtpErrStr() {
        return gtp_id.getGtpErrStr();
    }

    /**
     * Stored on gtp_id, which is the object every session call hands to native code.
     */
    public void setLogname(String logname) {
        gtp_id.setLogname(logname);
    }

    public void setWritelog(int writelog) {
        gtp_id.setWritelog(writelog);
    }

    /**
     * The counters come from gtp_id, not from gtp_list, even though GtpList has its own succNum
     * and failNum.
     */
    public int getTotalFileNumber() {
        return gtp_id.getTotalFileNumber();
    }

    public int getSuccNumber() {
        return gtp_id.getSuccNumber();
    }

    public int getFailNumber() {
        return gtp_id.getFailNumber();
    }

    public int getUserRetCode() {
        return gtp_id.getUserRetCode();
    }
}
