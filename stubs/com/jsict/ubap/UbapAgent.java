/*
 * Stand-in for the maker's analytics SDK class com.jsict.ubap.UbapAgent (not served): the players
 * report page views (enterPage/leavePage) and button events (triggerEvent). Nothing is collected or
 * sent; each call is only logged.
 */
package com.jsict.ubap;

import android.util.Log;

public class UbapAgent {
    private static final String TAG = "UbapAgent";

    public static void enterPage(String pageId) {
        Log.d(TAG, "enterPage " + pageId);
    }

    public static void leavePage() {
        Log.d(TAG, "leavePage");
    }

    public static void triggerEvent(String eventId) {
        Log.d(TAG, "triggerEvent " + eventId);
    }
}
