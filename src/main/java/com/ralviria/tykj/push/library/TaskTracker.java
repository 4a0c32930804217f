/*
 * Keeps a running count of JsictService tasks. increase and decrease change the count under the
 * object's lock and log it with the service class name. Nothing bounds the count, so an unmatched
 * decrease takes it below zero.
 */
package com.ralviria.tykj.push.library;

import android.util.Log;

/**
 * 记录JsictService中排队和执行中的任务数
 */
public class TaskTracker {

    private static final String LOGTAG = "TaskTracker";

    private final JsictService jsictService;
    private int count = 0;

    public TaskTracker(JsictService jsictService) {
        this.jsictService = jsictService;
    }

    public synchronized void increase() {
        count++;
        Log.d(LOGTAG, jsictService.getClass().getSimpleName() + " tasks: " + count);
    }

    public synchronized void decrease() {
        count--;
        Log.d(LOGTAG, jsictService.getClass().getSimpleName() + " tasks: " + count);
    }
}
