/*
 * Holds a native transfer list's handle, head and tail, plus its success, failure and total
 * counts.
 */
package com.pelbevia.gtp;

public class GtpList {

    // 链表句柄(C指针)
    private long address;
    // 链表头(C指针)
    private long listHead;
    // 链表尾(C指针)
    private long listTail;
    private int succNum;
    private int failNum;
    private int total;

}
