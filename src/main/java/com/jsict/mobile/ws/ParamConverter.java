package com.jsict.mobile.ws;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;

/**
 * Turns a request given as JSON ({"<op>Req":{"Name":{"value":..,"type":..}}}) into the SOAP
 * element that is sent.
 */
public interface ParamConverter {
	SoapObject convertParam(SoapSerializationEnvelope soapenv, JSONObject request, SoapObject soap) throws JSONException;
}
