/*
 * Stand-in for the vendor's SOAP service (/cxf/MobileService and /cxf/WeChatPayServices on
 * port 9000), which cannot be had. A small HTTP server on 127.0.0.1 that answers each operation
 * the app calls from the state it keeps in memory (ServiceState) and from the request.
 */
package com.ralviria.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The SOAP service stand-in.
 *
 * <p>A request's Body element {@code <ns:opReq>} (namespace prefixes stripped) is read into a map of
 * its fields (a leaf is a String, a nested element a Map, a repeated one a List) and handed to
 * the handler registered for {@code op}. The handler's answer map is written back as
 * {@code <soap:Envelope><soap:Body><ns2:opRes>…</ns2:opRes></soap:Body></soap:Envelope>}: a
 * nested Map becomes a nested element, a List repeated elements of that name, anything else text.
 * An unknown operation or a handler's exception answers a SOAP Fault (HTTP 500).
 *
 * <p><b>Adding operations.</b> Each area has its own class in this package with a static
 * {@code register(ServiceStub s)} that calls {@code s.on("opName", req -> answerMap)}, e.g.
 * <pre>
 * final class CameraOps {
 *     static void register(ServiceStub s) {
 *         s.on("terminalList", req -> {
 *             String account = s.state.accountOf(req);          // null: no valid LoginSession
 *             if (account == null) return ServiceStub.result(2);
 *             Map&lt;String, Object&gt; res = ServiceStub.result(0);
 *             ...
 *             return res;
 *         });
 *     }
 * }
 * </pre>
 * and one line {@code CameraOps.register(this);} in the constructor below. Shared data lives in
 * {@link #state}; raw HTTP paths (file downloads, uploads) are added with {@link #context}.
 *
 * <p>Start/stop: {@link #start()} / {@link #stop()} (tests, one fresh state per start), or
 * {@link #main} for the start command. The port is 9000 unless the system property
 * {@code service.stub.port} says otherwise.
 */
public class ServiceStub {

	/** One operation: the request's fields in, the answer's fields out. */
	public interface Op {
		Map<String, Object> handle(Map<String, Object> request) throws Exception;
	}

	public static final String NS = "http://www.sttri.com.cn/ns1MobileServices/";

	private static ServiceStub running;

	public final ServiceState state = new ServiceState();
	private final Map<String, Op> ops = new ConcurrentHashMap<String, Op>();
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public ServiceStub(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.setExecutor(executor);
		server.createContext("/cxf/MobileService", this::soap);
		server.createContext("/cxf/WeChatPayServices", this::soap);
		state.baseUrl = "http://service.example:" + port + "/";
		AccountOps.register(this);
		SettingsOps.register(this);
		HomeOps.register(this);
		CameraOps.register(this);
		LiveOps.register(this);
		AlbumOps.register(this);
		CloudOps.register(this);
		HistoryOps.register(this);
		AlarmOps.register(this);
	}

	/** Registers the handler of operation {@code op} (the request element's name without "Req"). */
	public void on(String op, Op handler) {
		ops.put(op, handler);
	}

	/** Adds a plain HTTP path (e.g. files whose URLs the service hands out). */
	public void context(String path, HttpHandler handler) {
		server.createContext(path, handler);
	}

	/** A new answer map holding Result. */
	public static Map<String, Object> result(int result) {
		Map<String, Object> res = new LinkedHashMap<String, Object>();
		res.put("Result", String.valueOf(result));
		return res;
	}

	/** A request field as text ("" when absent). */
	public static String text(Map<String, Object> request, String field) {
		Object v = request.get(field);
		return v == null ? "" : v.toString();
	}

	public static synchronized ServiceStub start() throws IOException {
		long end = System.currentTimeMillis() + 20000;
		while (running == null) {
			try {
				ServiceStub s = new ServiceStub(Integer.getInteger("service.stub.port", 9000));
				s.server.start();
				running = s;
			} catch (BindException e) {
				// the port is still held (a stand-in just stopped, or another run on this machine)
				if (System.currentTimeMillis() > end) {
					throw e;
				}
				try {
					Thread.sleep(100);
				} catch (InterruptedException ie) {
					throw e;
				}
			}
		}
		return running;
	}

	public static synchronized void stop() {
		if (running != null) {
			running.server.stop(0);
			running.executor.shutdownNow();
			running = null;
		}
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("service stand-in on 127.0.0.1:" + Integer.getInteger("service.stub.port", 9000));
	}

	private void soap(HttpExchange ex) throws IOException {
		int status = 200;
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
				+ "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>");
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			Element root = f.newDocumentBuilder().parse(ex.getRequestBody()).getDocumentElement();
			Element req = firstElement(firstElement(root));
			String name = req.getLocalName();
			String op = name.endsWith("Req") ? name.substring(0, name.length() - 3) : name;
			Op handler = ops.get(op);
			if (handler == null) {
				throw new IllegalArgumentException("unknown operation " + op);
			}
			Map<String, Object> res = handler.handle(read(req));
			sb.append("<ns2:").append(op).append("Res xmlns:ns2=\"").append(NS).append("\">");
			write(sb, res);
			sb.append("</ns2:").append(op).append("Res>");
		} catch (Exception e) {
			status = 500;
			sb.setLength(sb.indexOf("<soap:Body>") + "<soap:Body>".length());
			sb.append("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>")
					.append(escape(String.valueOf(e))).append("</faultstring></soap:Fault>");
		}
		byte[] b = sb.append("</soap:Body></soap:Envelope>").toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/xml;charset=UTF-8");
		ex.sendResponseHeaders(status, b.length);
		OutputStream out = ex.getResponseBody();
		out.write(b);
		out.close();
	}

	private static Element firstElement(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return (Element) n;
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> read(Element e) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element c = (Element) n;
				Object v = firstElement(c) != null ? read(c) : c.getTextContent();
				Object old = map.get(c.getLocalName());
				if (old == null) {
					map.put(c.getLocalName(), v);
				} else {
					List<Object> list = old instanceof ArrayList ? (List<Object>) old : new ArrayList<Object>();
					if (list != old) {
						list.add(old);
					}
					list.add(v);
					map.put(c.getLocalName(), list);
				}
			}
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	private static void write(StringBuilder sb, Map<String, ?> map) {
		for (Map.Entry<String, ?> en : map.entrySet()) {
			List<?> items = en.getValue() instanceof List ? (List<?>) en.getValue()
					: java.util.Collections.singletonList(en.getValue());
			for (Object v : items) {
				sb.append('<').append(en.getKey()).append('>');
				if (v instanceof Map) {
					write(sb, (Map<String, ?>) v);
				} else if (v != null) {
					sb.append(escape(v.toString()));
				}
				sb.append("</").append(en.getKey()).append('>');
			}
		}
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
