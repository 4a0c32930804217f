/*
 * Stand-in for kSOAP2's org.ksoap2.serialization.SoapObject (kSOAP2 is not served on Maven
 * Central): an element with a namespace, a name and its fields in order (nested SoapObjects
 * allowed). SoapSerializationEnvelope writes it and reads answers into it.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

	final String namespace;
	final String name;
	final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(PropertyInfo pi) {
		properties.add(pi);
		return this;
	}

	public SoapObject addProperty(String name, Object value) {
		PropertyInfo pi = new PropertyInfo();
		pi.setName(name);
		pi.setValue(value);
		pi.setType(value == null ? PropertyInfo.STRING_CLASS : value.getClass());
		return addProperty(pi);
	}

	public SoapObject addSoapObject(SoapObject o) {
		PropertyInfo pi = new PropertyInfo();
		pi.setNamespace(o.namespace);
		pi.setName(o.name);
		pi.setType(SoapObject.class);
		pi.setValue(o);
		return addProperty(pi);
	}
}
