/* Stand-in for the Facebook SDK's share content (see com.facebook.share.e.a_2): a_2 is its builder, a(uri) sets the link. */
package com.facebook.share.d;

import android.net.Uri;

public abstract class d_2 {
    private final Uri mContentUrl;

    protected d_2(a_2<?, ?> builder) { mContentUrl = builder.mContentUrl; }

    public Uri getContentUrl() { return mContentUrl; }

    public abstract static class a_2<P extends d_2, E extends a_2<P, E>> {
        private Uri mContentUrl;

        @SuppressWarnings("unchecked")
        public E a(Uri contentUrl) {
            mContentUrl = contentUrl;
            return (E) this;
        }
    }
}
