/*
 * Holds a target class, a context and an icon, and pushNote starts a service with the target class
 * and icon as extras. The service is BroadcastReceiverService unless the four-argument constructor
 * supplies another class.
 */
package com.ralviria.tykj.push.library;

import android.content.Context;
import android.content.Intent;

public class Message {

    private Class targetClass;
    private Context context;
    private int icon;
    private Class serviceClass = BroadcastReceiverService.class;

    public Message(Class targetClass, Context context, int icon) {
        this.targetClass = targetClass;
        this.context = context;
        this.icon = icon;
    }

    public Message(Class targetClass, Context context, int icon, Class serviceClass) {
        this.targetClass = targetClass;
        this.context = context;
        this.icon = icon;
        this.serviceClass = serviceClass;
    }

    public void pushNote() {
        Intent intent = new Intent(context, serviceClass);
        // A Class is Serializable, so putExtra stores it as a Serializable extra under "class".
        intent.putExtra("class", targetClass);
        intent.putExtra("icon", icon);
        context.startService(intent);
    }
}
