/*
 * Stand-in for the Facebook SDK's login manager (see com.facebook.e): b() is the instance, b(activity,
 * permissions) opens the login screen for result, a() logs out. A result that carries a token is a
 * success and makes that token the current one; an error is an authorization error; an OK with neither
 * is an error of another kind; else a cancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;
import com.facebook.a_2;
import com.facebook.e;
import com.facebook.f;
import com.facebook.g;
import com.facebook.j;
import java.util.ArrayList;
import java.util.Collection;

public class m {
    private static final int REQUEST_CODE = 0xface;
    private static final String ACTION_LOGIN = "com.facebook.LOGIN";
    private static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_ACCESS_TOKEN = "access_token";
    private static final m sInstance = new m();

    public static m b() { return sInstance; }

    public void a(e callbackManager, g<o> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra(e.EXTRA_ERROR);
            String token = data == null ? null : data.getStringExtra(EXTRA_ACCESS_TOKEN);
            if (error != null) {
                callback.a(new f(error));
            } else if (resultCode == Activity.RESULT_OK && token != null) {
                a_2.setCurrent(new a_2(token));
                callback.a(new o(a_2.o()));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.a(new j("the login screen gave no result"));
            } else {
                callback.a();
            }
        });
    }

    public void b(Activity activity, Collection<String> permissions) {
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra(EXTRA_PERMISSIONS, new ArrayList<>(permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Unlike the SDK's logOut, this only clears the current token and leaves no profile or saved
     * login state touched.
     */
    public void a() { a_2.setCurrent(null); }
}
