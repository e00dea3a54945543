/*
 * Carries the details of a failed GTP call as a JMSException: the message, the GTP error and
 * system error numbers, and the TLQ error number, system error number and description. The
 * one-argument constructor sets only the message, as the argument checks in GtpClient.gtp_Login
 * use it, so its numbers stay 0 and its TLQ description stays null.
 */
package com.pelbevia.gtp;

import javax.jms.JMSException;

public class GtpException extends JMSException {

    private int tlqExpno;// TLQ错误码

    private int tlqsysExpno;// TLQ系统错误码

    private String tlqErrStr;// TLQ错误描述字串

    private int gtpErrNo;// GTP错误息号

    private int sysErrNo;// GTP系统错误码

    private String gtpErrStr;

    public GtpException(String reason) {
        super(reason);

        this.gtpErrStr = reason;
    }

    public GtpException(int tlqexpno, int tlqsysexpno, String tlqreason,
                        int errno, int syserrno, String errstr) {
        super(errstr);

        this.tlqExpno = tlqexpno;
        this.tlqsysExpno = tlqsysexpno;
        this.tlqErrStr = tlqreason;
        this.gtpErrNo = errno;
        this.sysErrNo = syserrno;
        this.gtpErrStr = errstr;
    }

    public int getTlqExpno() {
        return tlqExpno;
    }

    public int getTlqsysExpno() {
        return tlqsysExpno;
    }

    public String getTlqErrStr() {
        return tlqErrStr;
    }

    public int getGtpErrno() {
        return gtpErrNo;
    }

    public int getGtpSysErrNo() {
        return sysErrNo;
    }

    public String getGtpErrorCause() {
        return gtpErrStr;
    }

    /**
     * Appends the GTP details and then the TLQ details after the JMSException text. For a
     * one-argument exception the tail reads :gtpsyserr:0,gtperrno:0:IP is
     * invalid!,tlqsyserr:0,tlqerrno:0:null.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();

        sb.append(super.toString());
        sb.append(":gtpsyserr:");
        sb.append(sysErrNo);
        sb.append(",gtperrno:");
        sb.append(gtpErrNo);
        sb.append(":");
        sb.append(gtpErrStr);
        sb.append(",tlqsyserr:");
        sb.append(tlqsysExpno);
        sb.append(",tlqerrno:");
        sb.append(tlqExpno);
        sb.append(":");
        sb.append(tlqErrStr);

        return sb.toString();
    }
}
