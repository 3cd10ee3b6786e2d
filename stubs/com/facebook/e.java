/*
 * Stand-in for the Facebook SDK's callback manager, under its shrunk name (a_2.a() makes one).
 * Sign-in and sharing are not rebuilt: the login and share screens' results come back through the
 * activity's onActivityResult to a(requestCode, resultCode, data), which hands each to the callback
 * registered for that request code.
 */
package com.facebook;

import android.content.Intent;
import java.util.HashMap;
import java.util.Map;

public class e {
    /** The extra of a screen's result that carries an error message. */
    public static final String EXTRA_ERROR = "error";

    public static class a_2 {
        public static e a() { return new e(); }
    }

    public interface ResultCallback { void onResult(int resultCode, Intent data); }

    private final Map<Integer, ResultCallback> mCallbacks = new HashMap<>();

    public void register(int requestCode, ResultCallback callback) {
        mCallbacks.put(requestCode, callback);
    }

    public boolean a(int requestCode, int resultCode, Intent data) {
        ResultCallback callback = mCallbacks.get(requestCode);
        if (callback == null) return false;
        callback.onResult(resultCode, data);
        return true;
    }
}
