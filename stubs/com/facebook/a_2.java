/* Stand-in for the Facebook SDK's access token (see e): o() is the current one or null, j() its token string. */
package com.facebook;

public class a_2 {
    private static volatile a_2 sCurrent = null;
    private final String mToken;

    public a_2(String token) { mToken = token; }

    public static a_2 o() { return sCurrent; }

    public static void setCurrent(a_2 token) { sCurrent = token; }

    public String j() { return mToken; }
}
