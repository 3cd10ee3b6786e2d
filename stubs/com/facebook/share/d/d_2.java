/* Stand-in for the Facebook SDK's share content (see com.facebook.share.e.a_2): the link it shares. */
package com.facebook.share.d;

import android.net.Uri;

public abstract class d_2 {
    private final Uri mContentUrl;

    protected d_2(Uri contentUrl) { mContentUrl = contentUrl; }

    public Uri getContentUrl() { return mContentUrl; }
}
