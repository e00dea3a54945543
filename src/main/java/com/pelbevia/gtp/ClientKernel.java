/*
 * Declares the native methods of the jgtp_client library that GtpClient wraps: login, logout and
 * options, file, directory and in-memory transfers, deletes, and batch transfers over a native
 * transfer list. Session calls take the GtpId that gtpLogin was given. List calls take a GtpList,
 * which GtpClient keeps for its whole life.
 */
package com.pelbevia.gtp;

public class ClientKernel {
    static {
        // Runs once, when the class is initialized, which the GtpClient constructor triggers. If
        // the library cannot be found, System.loadLibrary throws UnsatisfiedLinkError and none of
        // the native methods can be used.
        System.loadLibrary("jgtp_client");
    }

    public native int gtpLogin(GtpId gtpid, String ip, int port, String user,
                               String pass, int timeout) throws GtpException;

    public native int gtpLogout(GtpId gtpId) throws GtpException;

    public native int gtpSetOption(GtpId gtpId, String optionName, String optionVal) throws GtpException;

    public native int gtpUpload(GtpId gtpId, String localFileName, String remoteFileName)throws GtpException;

    public native TransDirResult[] gtpUploadDir(GtpId gtpId, String localDirName, String remoteDirName)throws GtpException;

    public native int gtpDownload(GtpId gtpId, String remoteFileName, String localFileName)throws GtpException;

    public native TransDirResult[] gtpDownloadDir(GtpId gtpId, String remoteDirName,String localDirName)throws GtpException;

    /**
     * bufLen is passed apart from the array. GtpClient always passes data.length, so a null array
     * throws NullPointerException there, before any native call.
     */
    public native int gtpUploadStream(GtpId gtpId, byte[] srcFileBuf, int bufLen, String destFileName)throws GtpException;

    public native byte[] gtpDownloadStream(GtpId gtpId, String srcFileName)throws GtpException;

    public native int gtpReupload(GtpId gtpId, String localFileName, String remoteFileName)throws GtpException;

    public native int gtpRedownload(GtpId gtpId, String remoteFileName, String localFileName)throws GtpException;

    public native int gtpDeleteOneFile(GtpId gtpId, String deleteFileName) throws GtpException;
    // 批量上传

    public native int gtpCreateList(GtpList list) throws GtpException;

    public native int gtpScanLocalDirToList(GtpList list, String localDirName,String fileNameFilter, int bIncludeSubdirs);

    public native int gtpUploadList(GtpId gtpId, GtpList list, String destDirName);

    public native int gtpDestroyList(GtpList list) throws GtpException;

    // 批量下载

    public native int gtpDownloadList(GtpId gtpId, GtpList list, String destDirName)throws GtpException;

    public native int gtpScanRemoteDirToList(GtpId gtpId, GtpList list, String remoteDirName,String fileNameFilter, int bIncludeSubdirs);

    // 通用

    public native int gtpListAdd(GtpList list, String fileName, String destDirname)throws GtpException;

    public native int gtpListDel(GtpList list, GtpTransFile pFile) throws GtpException;

    public native int gtpListGetPrev(GtpList list, GtpTransFile curFile, GtpTransFile preFile)throws GtpException;

    public native int gtpListGetNext(GtpList list, GtpTransFile curFile, GtpTransFile nextFile)throws GtpException;

    public native int gtpListGetHead(GtpList list, GtpTransFile head) throws GtpException;

}
