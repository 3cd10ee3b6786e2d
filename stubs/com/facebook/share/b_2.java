/* Stand-in for the Facebook SDK's sharer: a_2 is a share result (see com.facebook.share.e.a_2). */
package com.facebook.share;

public interface b_2 {
    /**
     * Unlike the SDK's share result, this one carries no post id.
     */
    class a_2 {
    }
}
