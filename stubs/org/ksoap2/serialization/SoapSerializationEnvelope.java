/*
 * Stand-in for kSOAP2's org.ksoap2.serialization.SoapSerializationEnvelope (kSOAP2 is not served
 * on Maven Central). Writes the SoapObject in bodyOut as XML: with dotNet the request element
 * sets its namespace as the default one and fields carry no type; otherwise the fields are
 * prefixed and typed with xsi:type. An answer is read back into a SoapObject (getResponse).
 */
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SoapSerializationEnvelope extends SoapEnvelope {

	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object soapObject) {
		bodyOut = soapObject;
	}

	/** The answer's body element, or null when the answer's Body is empty. */
	public Object getResponse() {
		return bodyIn;
	}

	@Override
	protected void writeBody(StringBuilder sb) {
		if (bodyOut instanceof SoapObject) {
			SoapObject o = (SoapObject) bodyOut;
			if (dotNet) {
				sb.append('<').append(o.name).append(" xmlns=\"").append(o.namespace).append("\">");
				writeFields(sb, o);
				sb.append("</").append(o.name).append('>');
			} else {
				sb.append("<n0:").append(o.name).append(" xmlns:n0=\"").append(o.namespace).append("\">");
				writeFields(sb, o);
				sb.append("</n0:").append(o.name).append('>');
			}
		} else {
			super.writeBody(sb);
		}
	}

	private void writeFields(StringBuilder sb, SoapObject o) {
		for (PropertyInfo pi : o.properties) {
			String tag = dotNet || pi.namespace == null ? pi.name : "n0:" + pi.name;
			sb.append('<').append(tag);
			if (pi.value instanceof SoapObject) {
				sb.append('>');
				writeFields(sb, (SoapObject) pi.value);
			} else if (pi.value == null) {
				sb.append(" xsi:nil=\"true\"/>");
				continue;
			} else {
				if (!dotNet) {
					sb.append(" xsi:type=\"xsd:").append(xsdType(pi)).append('"');
				}
				sb.append('>').append(escape(String.valueOf(pi.value)));
			}
			sb.append("</").append(tag).append('>');
		}
	}

	private static String xsdType(PropertyInfo pi) {
		Object t = pi.type != null ? pi.type : pi.value.getClass();
		if (t == PropertyInfo.INTEGER_CLASS) return "int";
		if (t == PropertyInfo.LONG_CLASS) return "long";
		if (t == PropertyInfo.BOOLEAN_CLASS) return "boolean";
		return "string";
	}

	private static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	@Override
	protected Object readBody(Element e) {
		SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				Element c = (Element) n;
				if (child(c, null) != null) {
					o.addSoapObject((SoapObject) readBody(c));
				} else {
					o.addProperty(c.getLocalName(), c.getTextContent());
				}
			}
		}
		return o;
	}
}
