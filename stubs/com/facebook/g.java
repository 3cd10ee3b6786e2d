/* Stand-in for the Facebook SDK's callback (see e): a(result) success, a() cancel, a(error) error. */
package com.facebook;

public interface g<T> {
    void a(T result);

    void a();

    void a(j error);
}
