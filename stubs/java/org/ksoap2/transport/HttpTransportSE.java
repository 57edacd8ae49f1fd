// Stand-in for the ksoap2 library's HttpTransportSE class, written for this
// project because ksoap2 is not served by Maven Central.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/** Sends a SOAP 1.1 request over HTTP with HttpURLConnection. */
public class HttpTransportSE {
	private final String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	/**
	 * POSTs the envelope's request and sets envelope.bodyIn to the response.
	 * Throws an IOException for network errors, HTTP errors and SOAP faults.
	 */
	public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException {
		byte[] request = envelope.createRequestData();

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Only Content-Type and SOAPAction go out as headers; ksoap2's transport also sends
			// User-Agent, Connection: close and Accept-Encoding: gzip.
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
			connection.setFixedLengthStreamingMode(request.length);
			try (OutputStream out = connection.getOutputStream()) {
				out.write(request);
			}

			int status = connection.getResponseCode();
			boolean failed = status < 200 || status >= 300;
			InputStream in = failed ? connection.getErrorStream() : connection.getInputStream();
			if (in == null) {
				throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
			}
			SoapObject response;
			try (InputStream body = in) {
				response = envelope.parseResponse(body);
			} catch (IOException e) {
				throw failed ? new IOException("HTTP " + status + ": " + e.getMessage(), e) : e;
			}
			if (failed) {
				throw new IOException("HTTP " + status + " " + connection.getResponseMessage());
			}
			envelope.bodyIn = response;
		} finally {
			connection.disconnect();
		}
	}
}
