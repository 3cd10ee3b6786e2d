/* Stand-in for the Facebook SDK's login result (see m): a() is its access token. */
package com.facebook.login;

import com.facebook.a_2;

public class o {
    private final a_2 mToken;

    o(a_2 token) { mToken = token; }

    public a_2 a() { return mToken; }
}
