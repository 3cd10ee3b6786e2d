/* Stand-in for the Facebook SDK's authorization exception (see e). */
package com.facebook;

public class f extends j {
    public f(String message) { super(message); }
}
