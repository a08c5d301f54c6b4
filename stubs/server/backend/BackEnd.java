// Stand-in for the POS back-end web service (SOAP 1.1 .asmx service and file server); see the class comment.
package backend;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the POS back-end web service (the SOAP 1.1 .asmx service the app calls, plus the
 * files it serves over GET). POST /Service.asmx runs the operation named by the body's first
 * element; an unknown operation or a failing one answers HTTP 500 with a soap:Fault. The state is
 * the JSON object {@link #data}, loaded from the data file (system property "backend.data").
 */
public final class BackEnd {
	public static final String NAMESPACE = "http://vendor.example/";
	private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	public JsonObject data;
	private final HttpServer server;
	private final Map<String, Operation> operations = new HashMap<>();

	private BackEnd(HttpServer server) {
		this.server = server;
	}

	/** Listens on exactly host:port with every area's operations. */
	public static BackEnd start(String host, int port) throws IOException {
		BackEnd backEnd = new BackEnd(HttpServer.create(new InetSocketAddress(host, port), 0));
		backEnd.reset();
		backEnd.server.createContext("/Service.asmx", backEnd::handleCall);
		DeviceOperations.register(backEnd);
		UserOperations.register(backEnd);
		FacilityOperations.register(backEnd);
		TableOperations.register(backEnd);
		OrderOperations.register(backEnd);
		PaymentOperations.register(backEnd);
		backEnd.server.start();
		return backEnd;
	}

	public static void main(String[] args) throws Exception {
		BackEnd backEnd = start(args.length > 0 ? args[0] : "127.0.0.1", 80);
		System.out.println("Back-end stand-in at " + backEnd.address() + "/Service.asmx");
		Thread.currentThread().join();
	}

	public void stop() {
		server.stop(0);
	}

	/** Reloads the data file, dropping every change made since. */
	public synchronized void reset() throws IOException {
		try (Reader reader = Files.newBufferedReader(Paths.get(System.getProperty("backend.data", "stubs/server/backend-data.json")))) {
			data = JsonParser.parseReader(reader).getAsJsonObject();
		}
	}

	public void register(String operation, Operation op) {
		operations.put(operation, op);
	}

	/** Serves GET pathPrefix + name with the bytes content gives for name (404 when null). */
	public void serve(String pathPrefix, String contentType, Function<String, byte[]> content) {
		server.createContext(pathPrefix, exchange -> {
			byte[] bytes;
			synchronized (this) {
				bytes = content.apply(exchange.getRequestURI().getPath().substring(pathPrefix.length()));
			}
			reply(exchange, bytes == null ? 404 : 200, contentType, bytes == null ? new byte[0] : bytes);
		});
	}

	/** http://host:port of this server, as clients reach it. */
	public String address() {
		InetSocketAddress bound = server.getAddress();
		return "http://" + bound.getHostString() + ":" + bound.getPort();
	}

	private void handleCall(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Node soapBody = factory.newDocumentBuilder().parse(exchange.getRequestBody()).getElementsByTagNameNS(ENV, "Body").item(0);
			Node call = soapBody.getFirstChild();
			while (!(call instanceof Element))
				call = call.getNextSibling();
			String name = call.getLocalName();
			Operation operation = operations.get(name);
			if (operation == null)
				throw new Exception("Unknown operation " + name);
			String answer;
			synchronized (this) {
				answer = operation.answer(new Request((Element) call));
			}
			body = "<" + name + "Response xmlns=\"" + NAMESPACE + "\">" + answer + "</" + name + "Response>";
		}
		catch (Exception ex) {
			status = 500;
			body = "<soap:Fault>" + Xml.el("faultcode", "soap:Server")
					+ Xml.el("faultstring", ex.getMessage() == null ? ex.toString() : ex.getMessage()) + "</soap:Fault>";
		}
		String envelope = "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body>"
				+ body + "</soap:Body></soap:Envelope>";
		reply(exchange, status, "text/xml; charset=utf-8", envelope.getBytes(StandardCharsets.UTF_8));
	}

	private static void reply(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", contentType);
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
