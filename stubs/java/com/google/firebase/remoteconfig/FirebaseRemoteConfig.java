// Stand-in for Firebase Remote Config: answers from the in-app defaults only. setDefaultsAsync(xml)
// reads a <defaultsMap><entry><key/><value/></entry></defaultsMap> resource through the app's
// Resources (as soon as FirebaseApp holds the application context); there is no backend, so
// fetchAndActivate completes successfully and the defaults stay the active values.
package com.google.firebase.remoteconfig;

import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private int pendingDefaultsResId;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** With no backend there is no fetching for the settings to pace, so they are not kept. */
    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return Tasks.forResult(null);
    }

    public synchronized Task<Void> setDefaultsAsync(int resourceId) {
        pendingDefaultsResId = resourceId;
        try {
            loadPendingDefaults();
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
        return Tasks.forResult(null);
    }

    /** Completes with false: no newer values than the active ones exist to activate. */
    public synchronized Task<Boolean> fetchAndActivate() {
        loadPendingDefaults();
        return Tasks.forResult(false);
    }

    public String getString(String key) {
        String value = value(key);
        return value != null ? value : "";
    }

    /** True only for the text "true" (any case); the defaults write their flags that way. */
    public boolean getBoolean(String key) {
        String value = value(key);
        return value != null && Boolean.parseBoolean(value.trim());
    }

    private synchronized String value(String key) {
        loadPendingDefaults();
        return defaults.get(key);
    }

    private void loadPendingDefaults() {
        if (pendingDefaultsResId == 0) return;
        FirebaseApp app;
        try {
            app = FirebaseApp.getInstance();
        } catch (IllegalStateException notYet) {
            return;
        }
        int resId = pendingDefaultsResId;
        pendingDefaultsResId = 0;
        Map<String, String> parsed = new HashMap<>();
        try (XmlResourceParser parser = app.getApplicationContext().getResources().getXml(resId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null) parsed.put(key, value != null ? value : "");
                        key = null;
                        value = null;
                    }
                    tag = null;
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if (tag.equals("key")) key = parser.getText();
                    else if (tag.equals("value")) value = parser.getText();
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Could not read the Remote Config defaults " + resId, e);
        }
        defaults.clear();
        defaults.putAll(parsed);
    }
}
