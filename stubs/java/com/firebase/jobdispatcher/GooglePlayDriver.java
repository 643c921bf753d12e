// Stand-in for Firebase JobDispatcher's GooglePlayDriver: keeps the scheduled jobs by tag; nothing
// runs them on the host.
package com.firebase.jobdispatcher;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.Map;

public final class GooglePlayDriver {
    final Map<String, Job> scheduled = new LinkedHashMap<>();

    public GooglePlayDriver(Context context) {
    }
}
