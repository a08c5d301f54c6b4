// Stand-in for ksoap2-android's org.ksoap2.SoapEnvelope: the SOAP version constant and the
// envelope's outgoing and incoming bodies.
package org.ksoap2;

public class SoapEnvelope {
	public static final int VER11 = 110;

	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** The body element to send. */
	public Object bodyOut;

	/** The body element received. */
	public Object bodyIn;

	/** The stand-in speaks SOAP 1.1 only, whatever version is asked for. */
	public SoapEnvelope(int version) {
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}
}
