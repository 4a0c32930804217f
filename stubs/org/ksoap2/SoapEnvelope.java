/*
 * Stand-in for kSOAP2's org.ksoap2.SoapEnvelope (kSOAP2 is not served on Maven Central).
 * Written from what the app calls: the SOAP 1.1 envelope around bodyOut, and the parsed
 * answer in bodyIn. A SOAP Fault in the answer is thrown as an IOException.
 */
package org.ksoap2;

import java.io.IOException;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xmlpull.v1.XmlPullParserException;

public class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
	public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	public static final String XSD = "http://www.w3.org/2001/XMLSchema";

	public Object bodyOut;
	public Object bodyIn;
	public int version;

	public SoapEnvelope(int version) {
		this.version = version;
	}

	/** The request document: Envelope, Body, and bodyOut written into it. */
	public String write() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
		sb.append("<soapenv:Envelope xmlns:soapenv=\"").append(ENV).append("\" xmlns:xsi=\"")
				.append(XSI).append("\" xmlns:xsd=\"").append(XSD).append("\"><soapenv:Body>");
		writeBody(sb);
		return sb.append("</soapenv:Body></soapenv:Envelope>").toString();
	}

	protected void writeBody(StringBuilder sb) {
		if (bodyOut != null) {
			sb.append(bodyOut);
		}
	}

	/** Reads an answer: bodyIn becomes the first element of its Body (null if the Body is empty). */
	public void parse(String xml) throws IOException, XmlPullParserException {
		Element root;
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			root = f.newDocumentBuilder().parse(new InputSource(new StringReader(xml)))
					.getDocumentElement();
		} catch (Exception e) {
			throw new XmlPullParserException("not a SOAP answer: " + e.getMessage());
		}
		Element body = child(root, "Body");
		if (!"Envelope".equals(root.getLocalName()) || body == null) {
			throw new XmlPullParserException("not a SOAP envelope");
		}
		Element first = child(body, null);
		if (first != null && "Fault".equals(first.getLocalName())) {
			Element s = child(first, "faultstring");
			throw new IOException("SOAP Fault: " + (s == null ? "" : s.getTextContent()));
		}
		bodyIn = first == null ? null : readBody(first);
	}

	protected Object readBody(Element e) {
		return e.getTextContent();
	}

	/** The first child element with that local name (any name if null). */
	protected static Element child(Element e, String localName) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
				return (Element) n;
			}
		}
		return null;
	}
}
