// Stand-in for ksoap2-android's org.ksoap2.transport.HttpTransportSE: posts an envelope to a
// SOAP 1.1 service over HttpURLConnection and reads the reply (or its soap:Fault) into it.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapSerializationEnvelope;

public class HttpTransportSE {
	private final String url;
	private final int timeout;

	/** timeout: milliseconds, for connecting and for each read. */
	public HttpTransportSE(String url, int timeout) {
		this.url = url;
		this.timeout = timeout;
	}

	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// This always wraps soapAction in quotes, so a null action is sent as "null" in
			// quotes. ksoap2's HttpTransportSE sends the action as given and sends a pair of empty
			// quotes only for a null one.
			connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
			try (OutputStream out = connection.getOutputStream()) {
				envelope.write(out);
			}
			int status = connection.getResponseCode();
			// a SOAP 1.1 fault comes with status 500
			if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_INTERNAL_ERROR)
				throw new IOException("HTTP request failed, HTTP status: " + status);
			try (InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream()) {
				envelope.parse(in);
			}
		}
		finally {
			connection.disconnect();
		}
	}
}
