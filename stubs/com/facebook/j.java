/* Stand-in for the Facebook SDK's exception (see e): its toString is its message. */
package com.facebook;

public class j extends RuntimeException {
    public j(String message) { super(message); }

    @Override
    public String toString() { return getMessage(); }
}
