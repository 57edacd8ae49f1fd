/*
 * Records each request body before answering. The list is copy-on-write because the server's
 * thread appends while the test thread reads. close() stops with no grace period, dropping any
 * exchange still open.
 */
package phone;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the licence server that LicenseService calls: on 127.0.0.1 (a free port) it answers
 * the RegisterLicense SOAP request at the service's path and always refuses the key with code 0.
 * Each request body is recorded in order in requests.
 */
public final class LicenseServer implements AutoCloseable {
	private static final String ANSWER = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
			+ "<RegisterLicenseResponse xmlns=\"http://tempuri.org/\"><RegisterLicenseResult>"
			+ "{code=0;mean=FAIL:KEY_INCORRECT;start=;end=;}"
			+ "</RegisterLicenseResult></RegisterLicenseResponse></soap:Body></soap:Envelope>";

	public final List<String> requests = new CopyOnWriteArrayList<String>();
	private final HttpServer server;

	public LicenseServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/Service/LicenseKey.asmx", exchange -> {
			try (InputStream in = exchange.getRequestBody()) {
				requests.add(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			}
			byte[] body = ANSWER.getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	@Override
	public void close() {
		server.stop(0);
	}
}
