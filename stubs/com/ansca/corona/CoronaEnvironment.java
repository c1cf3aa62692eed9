// Stand-in for the Corona runtime's CoronaEnvironment (the runtime is not served): the app's activity and
// the runtime listeners that plugins add.
package com.ansca.corona;

import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CoronaEnvironment {
    private static CoronaActivity activity;
    private static final List<CoronaRuntimeListener> listeners = new CopyOnWriteArrayList<CoronaRuntimeListener>();

    private CoronaEnvironment() {}

    static void setCoronaActivity(CoronaActivity coronaActivity) {
        activity = coronaActivity;
    }

    static List<CoronaRuntimeListener> getRuntimeListeners() {
        return listeners;
    }

    public static CoronaActivity getCoronaActivity() {
        return activity;
    }

    public static Context getApplicationContext() {
        return activity.getApplicationContext();
    }

    public static void addRuntimeListener(CoronaRuntimeListener listener) {
        listeners.add(listener);
    }
}
