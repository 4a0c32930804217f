/*
 * Parses an XML string and walks its DOM recursively from the document element. Child elements
 * become map entries in document order, so iteration order follows the XML. Text, comment and
 * other non-element nodes between elements are skipped. An element's own text is kept only when it
 * has no child elements.
 */
package com.ralviria.tykj.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * XML 转 Map：去掉根元素（如 SOAP 的 Envelope）和命名空间前缀，叶子元素为 String，
 * 有子元素的为 Map，同名的多个兄弟元素为 List。
 */
public class XmlUtils {

	public static Map<String, Object> Dom2Map(String xml) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness makes getLocalName return element names; without it, the DOM would
		// give null local names.
		factory.setNamespaceAware(true);
		Element root = factory.newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))).getDocumentElement();
		return element2Map(root);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> element2Map(Element e) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (!(n instanceof Element)) {
				continue;
			}
			Element child = (Element) n;
			// An element with any child element becomes a nested map, and its own text is dropped.
			// Otherwise its text content is the value, so <a>5</a> gives "5" and <a/> gives "".
			Object value = hasChildElement(child) ? element2Map(child) : child.getTextContent();
			String name = child.getLocalName();
			// The first sibling with a name is stored as-is. A second one turns the entry into a
			// list holding both, and later ones are appended. For example,
			// <i>1</i><i>2</i><i>3</i> gives [1, 2, 3].
			Object old = map.get(name);
			if (old == null) {
				map.put(name, value);
			} else if (old instanceof ArrayList) {
				((List<Object>) old).add(value);
			} else {
				List<Object> list = new ArrayList<Object>();
				list.add(old);
				list.add(value);
				map.put(name, list);
			}
		}
		return map;
	}

	/**
	 * Returns true as soon as any direct child is an element; text and comments do not count.
	 */
	private static boolean hasChildElement(Element e) {
		for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				return true;
			}
		}
		return false;
	}
}
