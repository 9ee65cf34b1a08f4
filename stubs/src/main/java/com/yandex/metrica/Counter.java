/*
 * Stand-in for the analytics SDK's Counter, which no registry serves: it keeps the events the app
 * reports in the log and sends nothing.
 */
package com.yandex.metrica;

import android.content.Context;
import android.util.Log;

public class Counter {

    private static Counter instance;

    public static synchronized void initialize(Context context) {
        if (instance == null) instance = new Counter();
    }

    public static synchronized Counter sharedInstance() {
        if (instance == null) instance = new Counter();
        return instance;
    }

    public void reportEvent(String event) {
        Log.i("Counter", event);
    }
}
