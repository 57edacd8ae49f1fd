// Stand-in for the ksoap2 library's SoapEnvelope class, written for this project
// because ksoap2 is not served by Maven Central. Only SOAP 1.1 is supported.
package org.ksoap2;

public class SoapEnvelope {
	/** SOAP version 1.1. */
	public static final int VER11 = 110;

	/** Namespace of SOAP 1.1 envelopes. */
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public final int version;

	/** The body of the response, set after a call. */
	public Object bodyIn;

	/** The body of the request. */
	public Object bodyOut;

	/**
	 * Keeps only the version, whereas ksoap2 also sets its namespace fields from it.
	 */
	public SoapEnvelope(int version) {
		this.version = version;
	}
}
