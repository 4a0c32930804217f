/*
 * Shows a toast whenever the phone's mobile data state changes.
 */
package com.ralviria.tykj;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

public class PhoneChangedStateListener extends PhoneStateListener{

	private Context context;
	
	public PhoneChangedStateListener(Context context) {
		this.context = context;
	}
	@Override
	public void onDataConnectionStateChanged(int state) {
		super.onDataConnectionStateChanged(state);
		// 0, 1 and 2 match TelephonyManager DATA_DISCONNECTED, DATA_CONNECTING and DATA_CONNECTED;
		// other states, such as suspended, show no toast.
		if(state==0){
			Toast.makeText(context, "当前无网络连接", Toast.LENGTH_SHORT).show();
		}else if (state==1) {
			Toast.makeText(context, "网络连接中……", Toast.LENGTH_LONG).show();
		}else if(state==2){
			Toast.makeText(context, "网络连接上。可正常使用平安云", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Turns a data state into its constant name for logging; any unlisted value gives
	 * "DATA_<UNKNOWN>".
	 */
	private String getState(int state) {
		String result = "";
		
		switch(state) {
			case TelephonyManager.DATA_DISCONNECTED  : result = "DATA_DISCONNECTED"; break;
			case TelephonyManager.DATA_CONNECTING    : result = "DATA_CONNECTING"; break;
			case TelephonyManager.DATA_CONNECTED     : result = "DATA_CONNECTED"; break;
			case TelephonyManager.DATA_SUSPENDED     : result = "DATA_SUSPENDED"; break;
			default                                  : result = "DATA_<UNKNOWN>"; break;
		}
		return result;
	}
}
