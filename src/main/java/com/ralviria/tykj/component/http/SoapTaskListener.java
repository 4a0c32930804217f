/*
 * Receives a SoapTask's outcome on the main thread, tagged with the method name and requestId the
 * task was built with.
 */
package com.ralviria.tykj.component.http;

import org.json.JSONObject;

/**
 * SoapTask 的回调，在主线程调用。json 形如 {"Body":{"&lt;方法名&gt;Res":{…}}}。
 */
public interface SoapTaskListener {

	void onSuccess(JSONObject json, String methodName, int requestId);

	void onFailed(String error, String methodName, int requestId);
}
