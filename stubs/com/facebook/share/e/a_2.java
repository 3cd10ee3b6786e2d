/*
 * Stand-in for the Facebook SDK's share dialog (see com.facebook.e): a(content) opens the share screen
 * for result. Its result is a success when it comes back OK, an exception with the error's message when it
 * carries one, else a cancel.
 */
package com.facebook.share.e;

import android.app.Activity;
import android.content.Intent;
import com.facebook.e;
import com.facebook.g;
import com.facebook.j;
import com.facebook.share.b_2;
import com.facebook.share.d.d_2;
import com.facebook.share.d.f;

public class a_2 {
    private static final int REQUEST_CODE = 0xface + 2;
    private static final String ACTION_SHARE = "com.facebook.SHARE";
    private final Activity mActivity;

    public a_2(Activity activity) { mActivity = activity; }

    public static boolean c(Class<? extends d_2> contentType) { return f.class.isAssignableFrom(contentType); }

    public void a(e callbackManager, g<b_2.a_2> callback) {
        callbackManager.register(REQUEST_CODE, (resultCode, data) -> {
            String error = data == null ? null : data.getStringExtra(e.EXTRA_ERROR);
            if (error != null) {
                callback.a(new j(error));
            } else if (resultCode == Activity.RESULT_OK) {
                callback.a(new b_2.a_2());
            } else {
                callback.a();
            }
        });
    }

    public void a(d_2 content) {
        mActivity.startActivityForResult(new Intent(ACTION_SHARE, content.getContentUrl()), REQUEST_CODE);
    }
}
