/*
 * Initializes JsictService with the application context on receiving a broadcast, unless a service
 * with the given class name already appears among running services, in which case it only logs.
 * isServiceRunning is static so JobSchedulerService reuses the same check.
 */
package com.ralviria.tykj.push.library;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class BootReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent intent)
	{
			if(!isServiceRunning(context,"com.hx.jsictlibrary.JsictService")){
				JsictService.init(context.getApplicationContext());
			}else{
				Log.d("BootReceiver","JsictService is running");
			}
	}

	
	public static boolean isServiceRunning(Context context, String serviceName)
	{
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(Integer.MAX_VALUE);

		// Stops at the first exact class-name match; an empty list leaves the result false.
		for (ActivityManager.RunningServiceInfo runningServiceInfo : serviceList)
		{
			if (runningServiceInfo.service.getClassName().equals(serviceName))
			{
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
}
