/*
 * Stand-in for the China Customs H4A SDK (cn.gov.customs.casp.sdk), written from its callers in this project.
 * It reads the local directory file customs-h4a-directory.json instead of calling the customs web services.
 * The fault the reader's GetApplications call declares; the stand-in raises it when the directory file cannot be read.
 */
package cn.gov.customs.casp.sdk.h4a.accredit.ws;

public class IAccreditReaderGetApplicationsCupaaFaultArgsFaultFaultMessage extends Exception {

	private static final long serialVersionUID = 1L;

	public IAccreditReaderGetApplicationsCupaaFaultArgsFaultFaultMessage(String message) {
		super(message);
	}
}
