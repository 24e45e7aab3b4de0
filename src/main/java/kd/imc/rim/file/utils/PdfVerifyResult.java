/*
 * Carries a verification outcome as a boolean flag plus certificate subject text, both set by the
 * constructor and changeable through setters.
 */
package kd.imc.rim.file.utils;

public class PdfVerifyResult {
	
	
	/**
	 * The false initializer never survives construction, because the only constructor overwrites
	 * it.
	 */
	private boolean verify = false;
	
	private String certSubjectInfo;

	public boolean isVerify() {
		return verify;
	}

	public void setVerify(boolean verify) {
		this.verify = verify;
	}

	public String getCertSubjectInfo() {
		return certSubjectInfo;
	}

	public void setCertSubjectInfo(String certSubjectInfo) {
		this.certSubjectInfo = certSubjectInfo;
	}
	
	public  PdfVerifyResult(boolean verify,String certSubjectInfo) {
		this.verify = verify;
		this.certSubjectInfo = certSubjectInfo;
	}
	
	
	
	

}
