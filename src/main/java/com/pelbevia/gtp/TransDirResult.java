/*
 * Reports one file's outcome from a directory transfer: the result text, the source name and the
 * destination name. The no-argument constructor leaves all three null, and the class declares no
 * setters.
 */
package com.pelbevia.gtp;

public class TransDirResult {

	private String transResult;
	
	private String srcfilename;
	
	private String destfilename;
	
    public TransDirResult() {
        super();
    }

    public TransDirResult(String transResult, String srcfilename,
                          String destfilename) {
        super();
        this.transResult = transResult;
        this.srcfilename = srcfilename;
        this.destfilename = destfilename;
    }

    public String getTransResult() {
        return transResult;
    }

    public String getSrcfilename() {
        return srcfilename;
    }

    public String getDestfilename() {
        return destfilename;
    }
}
