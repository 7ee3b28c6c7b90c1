// Stand-in for Firebase Analytics: logs each event, parameters sorted by key.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

import java.util.TreeSet;

public final class FirebaseAnalytics {
    private static final FirebaseAnalytics instance = new FirebaseAnalytics();

    public static FirebaseAnalytics getInstance(Context context) { return instance; }

    public void logEvent(String name, Bundle params) {
        StringBuilder line = new StringBuilder(String.valueOf(name));
        // A null bundle throws here, unlike Firebase; events are only logged.
        for (String key : new TreeSet<>(params.keySet())) {
            line.append(' ').append(key).append('=').append(params.get(key));
        }
        android.util.Log.i("FirebaseAnalytics", line.toString());
    }
}
