/*
 * Describes one native transfer-list entry: source and destination names, result, validity, index,
 * and prev and next links.
 */
package com.pelbevia.gtp;

public class GtpTransFile {

    // 源文件名称
    public String srcfilename;
    // 文件地址(C指针)
    public long address;
    private int index;
    private int valid;
    private String transResult;

    private String destfilename;

    private long prev;

    private long next;

    public String getSrcfilename() {
        return srcfilename;
    }

    public long getAddress() {
        return address;
    }

}
