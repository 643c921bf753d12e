// Stand-in for Firebase Instance ID: a local token made once per install and kept in
// SharedPreferences ("stub_instance_id"); no server issues it.
package com.google.firebase.iid;

import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final String PREFS = "stub_instance_id";
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    /**
     * This stub does no FirebaseApp check here, unlike Firebase, whose getInstance throws while
     * the default app is uninitialized; here getInstanceId throws instead.
     */
    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public Task<InstanceIdResult> getInstanceId() {
        final String token = value("token", UUID.randomUUID().toString());
        return Tasks.forResult(new InstanceIdResult() {
            @Override
            public String getToken() {
                return token;
            }
        });
    }

    private synchronized String value(String key, String fresh) {
        SharedPreferences prefs = FirebaseApp.getInstance().getApplicationContext().getSharedPreferences(PREFS, 0);
        String value = prefs.getString(key, null);
        if (value == null) {
            value = fresh;
            prefs.edit().putString(key, value).apply();
        }
        return value;
    }
}
