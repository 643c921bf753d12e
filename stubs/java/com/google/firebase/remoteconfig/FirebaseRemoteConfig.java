// Stand-in for Firebase Remote Config. setDefaultsAsync(xml) reads a
// <defaultsMap><entry><key/><value/></entry></defaultsMap> resource through the app's Resources (as
// soon as FirebaseApp holds the application context). fetchAndActivate fetches the published values
// from the local server named by the system property "welverix.server" (GET <server>remote-config,
// a JSON object of key to value) on a background thread and activates them over the defaults; they
// are kept in the app's preferences, so a later start reads them before its own fetch. With the
// property unset or the server unreachable the task fails and the values active before stay.
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class FirebaseRemoteConfig {
    private static final String PREFS = "stub_remote_config";
    private static final Executor FETCHER = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "remote-config-fetch");
        thread.setDaemon(true);
        return thread;
    });
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> defaults = new HashMap<>();
    private int pendingDefaultsResId;

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    /** The fetch interval is not kept: every fetch reaches the local server. */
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

    /** Completes with whether the fetched values differ from the ones active before. */
    public Task<Boolean> fetchAndActivate() {
        return Tasks.call(FETCHER, () -> activate(fetch()));
    }

    private static Map<String, String> fetch() throws IOException, JSONException {
        String server = System.getProperty("welverix.server");
        if (server == null || server.isEmpty()) {
            throw new IOException("No Remote Config server: the active values stay");
        }
        URL url = new URL(server + (server.endsWith("/") ? "" : "/") + "remote-config");
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try (InputStream input = connection.getInputStream()) {
            JSONObject published = new JSONObject(new String(input.readAllBytes(), StandardCharsets.UTF_8));
            Map<String, String> values = new HashMap<>();
            for (Iterator<String> keys = published.keys(); keys.hasNext(); ) {
                String key = keys.next();
                values.put(key, published.optString(key));
            }
            return values;
        } finally {
            connection.disconnect();
        }
    }

    private synchronized boolean activate(Map<String, String> fetched) {
        SharedPreferences active = activeValues();
        if (active == null || active.getAll().equals(fetched)) return false;
        SharedPreferences.Editor editor = active.edit().clear();
        fetched.forEach(editor::putString);
        editor.commit();
        return true;
    }

    /** The activated values of this install, once FirebaseApp holds the application context. */
    private static SharedPreferences activeValues() {
        try {
            return FirebaseApp.getInstance().getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        } catch (IllegalStateException notYet) {
            return null;
        }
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
        SharedPreferences active = activeValues();
        String value = active != null ? active.getString(key, null) : null;
        return value != null ? value : defaults.get(key);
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
