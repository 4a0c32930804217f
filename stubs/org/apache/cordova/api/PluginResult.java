// Stands in for Cordova 2's PluginResult (not served on Maven Central): a status and an optional message.
package org.apache.cordova.api;

import org.json.JSONArray;

public class PluginResult {
	public enum Status { OK, ERROR }

	private final Status status;
	private final Object message;

	public PluginResult(Status status) {
		this.status = status;
		this.message = null;
	}

	public PluginResult(Status status, String message) {
		this.status = status;
		this.message = message;
	}

	public PluginResult(Status status, JSONArray message) {
		this.status = status;
		this.message = message;
	}

	public Status getStatus() {
		return status;
	}

	public String getMessage() {
		return message == null ? null : message.toString();
	}
}
