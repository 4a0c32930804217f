/*
 * Job for API 21 and above that repeats BootReceiver's check, starting JsictService when no
 * running service matches the class name.
 */
package com.ralviria.tykj.push.library;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

@TargetApi(21)
public class JobSchedulerService extends JobService {
	
	@Override
	public boolean onStartJob(JobParameters params) {
		if(!BootReceiver.isServiceRunning(getApplicationContext(),"com.hx.jsictlibrary.JsictService")){
			JsictService.init(getApplicationContext());
		}else{
			Log.d("BootReceiver","JsictService is running");
		}
		// The work is synchronous, so the job is marked done without reschedule, and returning
		// false says nothing is still running.
		jobFinished(params, false);
		return false;
	}

	@Override
	public boolean onStopJob(JobParameters params) {
		return false;
	}
}
