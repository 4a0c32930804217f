/*
 * Runs one web-service call off the main thread. doInBackground parses the request JSON and builds
 * a SOAP 1.1 envelope from its first top-level entry via toSoapObject. It posts the envelope to
 * the chosen URL and turns the raw response XML into JSON through XmlUtils.Dom2Map and Gson.
 * onPostExecute passes that JSON to onSuccess, or passes the recorded error to onFailed when the
 * result is null.
 */
package com.ralviria.tykj.component.http;

import android.os.AsyncTask;

import com.google.gson.Gson;
import com.ralviria.tykj.common.WebserviceURL;
import com.ralviria.tykj.util.XmlUtils;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

/**
 * 异步调用 WebService：execute(方法名, 参数JSON)，参数 JSON 形如
 * {"&lt;方法名&gt;Req":{"字段":{"value":值,"type":"string|int|long|boolean"},…}}（没有 type 的为嵌套对象）。
 * 结果在主线程交给 SoapTaskListener；被 cancel 的任务不回调。
 */
public class SoapTask extends AsyncTask<String, Void, JSONObject> {

	private final String methodName;
	private final SoapTaskListener listener;
	private final int requestId;
	private final String url;
	/**
	 * Set on the background thread just before doInBackground returns null, then handed to
	 * onFailed.
	 */
	private String error;

	public SoapTask(String methodName, SoapTaskListener listener, int requestId) {
		this(methodName, listener, requestId, false);
	}

	/**
	 * @param pay true 时调用微信支付服务（WeChatPayServices）
	 */
	public SoapTask(String methodName, SoapTaskListener listener, int requestId, boolean pay) {
		this.methodName = methodName;
		this.listener = listener;
		this.requestId = requestId;
		this.url = pay ? WebserviceURL.serviceURL_OEDER : WebserviceURL.serviceURL;
	}

	@Override
	protected JSONObject doInBackground(String... params) {
		try {
			// params[1] is the request JSON; params[0] is not read, because the method name comes
			// from the constructor.
			JSONObject request = new JSONObject(params[1]);
			// Only the first key is used: from {"LoginReq":{...}} the outgoing element is named
			// LoginReq.
			String reqName = request.keys().next();
			SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
			envelope.dotNet = false;
			envelope.setOutputSoapObject(toSoapObject(reqName, request.getJSONObject(reqName)));
			HttpTransportSE ht = new HttpTransportSE(url, WebserviceURL.TimeOut);
			ht.debug = true;
			// Sent with an empty SOAPAction; ht.debug keeps responseDump, the raw reply XML that
			// is parsed below.
			ht.call("", envelope);
			if (envelope.getResponse() == null) {
				error = "empty response";
				return null;
			}
			Map<String, Object> map = XmlUtils.Dom2Map(ht.responseDump);
			return new JSONObject(new Gson().toJson(map));
		} catch (Exception e) {
			error = e.toString();
			return null;
		}
	}

	private static SoapObject toSoapObject(String name, JSONObject fields) throws JSONException {
		SoapObject object = new SoapObject(WebserviceURL.nameSpace, name);
		Iterator<String> it = fields.keys();
		while (it.hasNext()) {
			String key = it.next();
			JSONObject field = fields.getJSONObject(key);
			// A field without "type" counts as a nested object and becomes a child SoapObject,
			// built recursively.
			if (!field.has("type")) {
				object.addSoapObject(toSoapObject(key, field));
				continue;
			}
			PropertyInfo pi = new PropertyInfo();
			pi.setNamespace(WebserviceURL.nameSpace);
			pi.setName(key);
			// Any type other than int, long or boolean is sent as a string; a value that int or
			// long cannot parse throws NumberFormatException, which becomes a failure below.
			String type = field.getString("type").toLowerCase();
			String value = field.getString("value");
			if (type.equals("int")) {
				pi.setType(PropertyInfo.INTEGER_CLASS);
				pi.setValue(Integer.valueOf(value));
			} else if (type.equals("long")) {
				pi.setType(PropertyInfo.LONG_CLASS);
				pi.setValue(Long.valueOf(value));
			} else if (type.equals("boolean")) {
				pi.setType(PropertyInfo.BOOLEAN_CLASS);
				pi.setValue(Boolean.valueOf(value));
			} else {
				pi.setType(PropertyInfo.STRING_CLASS);
				pi.setValue(value);
			}
			object.addProperty(pi);
		}
		return object;
	}

	@Override
	protected void onPostExecute(JSONObject json) {
		// A null result only comes from the failure paths, each of which sets error first.
		if (json != null) {
			listener.onSuccess(json, methodName, requestId);
		} else {
			listener.onFailed(error, methodName, requestId);
		}
	}
}
