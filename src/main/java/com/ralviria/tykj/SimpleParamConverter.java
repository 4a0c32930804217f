/*
 * Builds a SOAP request body from JSON for the web-service client. The first key of the request
 * names the method. Each parameter under it is either a leaf object with "type" and "value", or a
 * nested object of such leaves, which becomes a child SOAP element. For example
 * {"login":{"user":{"type":"string","value":"a"}}} gives a login element with a string property
 * user="a".
 */
package com.ralviria.tykj;

import com.jsict.mobile.ws.ParamConverter;

import java.util.Iterator;

import org.apache.cordova.api.LOG;
import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

public class SimpleParamConverter implements ParamConverter {

	@Override
	public SoapObject convertParam(SoapSerializationEnvelope soapenv,
			JSONObject request, SoapObject soap) throws JSONException {
		String ns1 = "http://www.sttri.com.cn/ns1MobileServices/";
		Iterator<String> it = request.keys(); // 表示method元素
		// Uses only the first key; any other top-level keys are ignored.
		String objectName = it.next();
		JSONObject param = request.getJSONObject(objectName);
		SoapObject myrequest = new SoapObject(ns1, objectName);
		it = param.keys(); // 表示参数的象征
		while (it.hasNext()) {
			String keyname = it.next();
			JSONObject paramValues = param.getJSONObject(keyname);
			try {
				PropertyInfo pi = new PropertyInfo();
				pi.setNamespace(ns1);
				pi.setName(keyname);
				// A parameter with no "type" key throws here, which sends it to the nested-object
				// branch below. A value that does not parse as int or long also lands there.
				String type = paramValues.getString("type");
				// Accepted types, in any letter case, are string, int, boolean and long. Any other
				// type adds the property with no type or value set.
				if (type.toLowerCase().equals("string")) {
					pi.setType(PropertyInfo.STRING_CLASS);
					pi.setValue(paramValues.getString("value"));
				} else if (type.toLowerCase().equals("int")) {
					pi.setType(PropertyInfo.INTEGER_CLASS);
					pi.setValue(Integer.valueOf(paramValues.getString("value")));
				} else if (type.toLowerCase().equals("boolean")) {
					pi.setType(PropertyInfo.BOOLEAN_CLASS);
					pi.setValue(Boolean.valueOf(paramValues.getString("value")));
				} else if (type.toLowerCase().equals("long")) {
					pi.setType(PropertyInfo.LONG_CLASS);
					pi.setValue(Long.valueOf(paramValues.getString("value")));
				}
				// Leaf parameters are added as properties in the order the JSON iterator gives.
				myrequest.addProperty(pi);
			} catch (Exception e) {
				// Treats the parameter as a group: every key must map to a leaf object, or a
				// JSONException leaves the method.
				Iterator<String> it2 = paramValues.keys();
				SoapObject object = new SoapObject(ns1, keyname);
				while (it2.hasNext()) {
					String keyname2 = it2.next();
					LOG.d("=====LISE======", keyname2);
					JSONObject paramValues2 = paramValues
							.getJSONObject(keyname2);
					PropertyInfo pi = new PropertyInfo();
					pi.setNamespace(ns1);
					pi.setName(keyname2);
					String type1 = paramValues2.getString("type");
					if (type1.toLowerCase().equals("string")) {
						pi.setType(PropertyInfo.STRING_CLASS);
						pi.setValue(paramValues2.getString("value"));
					} else if (type1.toLowerCase().equals("int")) {
						pi.setType(PropertyInfo.INTEGER_CLASS);
						pi.setValue(Integer.valueOf(paramValues2.getString("value")));
					} else if (type1.toLowerCase().equals("boolean")) {
						pi.setType(PropertyInfo.BOOLEAN_CLASS);
						pi.setValue(Boolean.valueOf(paramValues2.getString("value")));
					} else if (type1.toLowerCase().equals("long")) {
						pi.setType(PropertyInfo.LONG_CLASS);
						pi.setValue(Long.valueOf(paramValues2.getString("value")));
					}
					object.addProperty(pi);
				}
				// The group is added as a child element named after the parameter key.
				myrequest.addSoapObject(object);
			}
		}
		return myrequest;
	}
}
