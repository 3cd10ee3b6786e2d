/* Stand-in for the Facebook SDK's link content (see d_2): f.b_2 is its builder, a(uri) sets the link, a() builds. */
package com.facebook.share.d;

import android.net.Uri;

public final class f extends d_2 {
    private f(Uri contentUrl) { super(contentUrl); }

    public static final class b_2 {
        private Uri mContentUrl;

        public b_2 a(Uri contentUrl) {
            mContentUrl = contentUrl;
            return this;
        }

        public f a() { return new f(mContentUrl); }
    }
}
