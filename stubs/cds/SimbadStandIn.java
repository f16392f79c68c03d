/*
 * Stand-in for two CDS services the library can't reach here: Simbad's ASCII query interface
 * (GET /simbad/sim-id) and the Sesame SOAP service (POST /axis/services/Sesame, operation
 * sesameXML). It answers from catalog.txt beside it and is reached through the JVM's proxy
 * settings (-Dhttp.proxyHost=localhost -Dhttp.proxyPort=PORT).
 * Run from the project's root: java stubs/cds/SimbadStandIn.java PORT
 */
package cds;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SimbadStandIn {

	/** One line of the catalog: object id; RA Dec; l b; identifiers, the main one first. */
	static class Entry {
		String oid;
		String ra, dec;
		double l, b;
		List<String> ids;
	}

	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private final List<Entry> catalog = new ArrayList<Entry>();

	public static void main(String[] args) throws IOException {
		start(Integer.parseInt(args[0]));
		System.out.println("Simbad/Sesame stand-in listening on 127.0.0.1:" + args[0]);
	}

	/**
	 * Starts the stand-in on the port (0 for a free one) with the catalog in stubs/cds.
	 */
	public static HttpServer start(int port) throws IOException {
		final SimbadStandIn standIn = new SimbadStandIn();
		for (String line : Files.readAllLines(Paths.get("stubs/cds/catalog.txt"), StandardCharsets.UTF_8)) {
			String[] parts = line.split(";");
			if (parts.length < 4)
				continue;
			Entry e = new Entry();
			e.oid = parts[0].trim();
			String[] eq = parts[1].trim().split("\\s+");
			e.ra = eq[0];
			e.dec = eq[1];
			String[] gal = parts[2].trim().split("\\s+");
			e.l = Double.parseDouble(gal[0]);
			e.b = Double.parseDouble(gal[1]);
			e.ids = Arrays.asList(parts[3].trim().split("\\s*,\\s*"));
			standIn.catalog.add(e);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/simbad/sim-id", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				standIn.simbad(ex);
			}
		});
		server.createContext("/axis/services/Sesame", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				standIn.sesame(ex);
			}
		});
		server.start();
		return server;
	}

	/** The catalog entry one of whose identifiers is the name, or null. */
	private Entry find(String name) {
		String key = normalize(name);
		if (key.isEmpty())
			return null;
		for (Entry e : catalog)
			for (String id : e.ids)
				// as in Simbad, "NAME Vega" is also found as "Vega"
				if (normalize(id).equals(key) || normalize(id.replaceFirst("^NAME ", "")).equals(key))
					return e;
		return null;
	}

	/** Case and spaces don't count: "M31", "m 31" and "M 31" are one name. */
	private static String normalize(String name) {
		return name.replaceAll("\\s", "").toLowerCase(Locale.ROOT);
	}

	private void simbad(HttpExchange ex) throws IOException {
		String name = "";
		String query = ex.getRequestURI().getRawQuery();
		for (String param : (query == null ? "" : query).split("&"))
			if (param.startsWith("Ident="))
				name = URLDecoder.decode(param.substring("Ident=".length()), "UTF-8");
		Entry e = find(name);
		System.out.println("stand-in: Simbad sim-id '" + name + "' -> " + (e == null ? "not found" : e.ids.get(0)));
		StringBuilder out = new StringBuilder();
		out.append("C.D.S.  -  SIMBAD4 rel 1.8  -  ")
				.append(new SimpleDateFormat("yyyy.MM.dd HH:mm:ss").format(new Date())).append("\n\n");
		out.append(name).append("\n").append("-------------------------------------------------------------\n\n");
		if (e == null) {
			out.append("!! Identifier not found in the database : ").append(name).append("\n");
		} else {
			out.append("Object ").append(e.ids.get(0)).append("  ---  ?  ---  OID=@").append(e.oid)
					.append("   (@@0,0)  ---  coobox=1\n\n");
			out.append(String.format(Locale.ROOT, "Coordinates(Gal,ep=J2000,eq=2000): %08.4f  %+08.4f\n\n", e.l, e.b));
			out.append("Identifiers (").append(e.ids.size()).append("):\n");
			for (int i = 0; i < e.ids.size(); i++) {
				if (i % 3 == 0)
					out.append(i == 0 ? "   " : "\n   ");
				out.append(String.format("%-32s", e.ids.get(i)));
			}
			out.append("\n\n");
		}
		reply(ex, 200, "text/plain", out.toString());
	}

	private void sesame(HttpExchange ex) throws IOException {
		String operation = "";
		String name = "";
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setNamespaceAware(true);
			Element body = (Element) factory.newDocumentBuilder().parse(ex.getRequestBody())
					.getElementsByTagNameNS(SOAP_ENV, "Body").item(0);
			Element call = firstElement(body.getFirstChild());
			operation = call.getLocalName();
			Element param = firstElement(call.getFirstChild());
			if (param != null)
				name = param.getTextContent();
		} catch (Exception e) {
			operation = "unreadable request";
		}
		// The public Sesame service also answers sesame and getAvailability, which the client stub
		// calls. This server answers only sesameXML and returns a SOAP fault for every other
		// operation.
		if (!operation.equals("sesameXML")) {
			System.out.println("stand-in: Sesame " + operation + " -> fault");
			reply(ex, 500, "text/xml; charset=utf-8", envelope("<soapenv:Fault><faultcode>soapenv:Server</faultcode>"
					+ "<faultstring>" + escape("The Sesame stand-in does not serve " + operation)
					+ "</faultstring></soapenv:Fault>"));
			return;
		}
		Entry e = find(name);
		System.out.println("stand-in: Sesame sesameXML '" + name + "' -> " + (e == null ? "not found" : e.ids.get(0)));
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Sesame><Target><name>");
		xml.append(escape(e == null ? name : e.ids.get(0))).append("</name><Resolver name=\"S=Simbad\">");
		if (e == null) {
			xml.append("<INFO>*** Nothing found ***</INFO>");
		} else {
			xml.append("<oid>").append(e.oid).append("</oid><jradeg>").append(e.ra).append("</jradeg><jdedeg>")
					.append(e.dec).append("</jdedeg>");
			for (String id : e.ids)
				xml.append("<alias>").append(escape(id)).append("</alias>");
		}
		xml.append("</Resolver></Target></Sesame>");
		reply(ex, 200, "text/xml; charset=utf-8", envelope("<ns1:sesameXMLResponse xmlns:ns1=\"urn:Sesame\""
				+ " soapenv:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
				+ "<sesameXMLReturn xsi:type=\"xsd:string\">" + escape(xml.toString())
				+ "</sesameXMLReturn></ns1:sesameXMLResponse>"));
	}

	private static Element firstElement(Node node) {
		while (node != null && node.getNodeType() != Node.ELEMENT_NODE)
			node = node.getNextSibling();
		return (Element) node;
	}

	private static String envelope(String body) {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<soapenv:Envelope xmlns:soapenv=\"" + SOAP_ENV + "\""
				+ " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+ " xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><soapenv:Body>" + body
				+ "</soapenv:Body></soapenv:Envelope>";
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes("UTF-8");
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		OutputStream os = ex.getResponseBody();
		os.write(bytes);
		os.close();
	}
}
