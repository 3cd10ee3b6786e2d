/* Stand-in for Play in-app billing's purchase (see b_2): c() is its order data. */
package b.a.a;

public class e {
    final String mSku;
    private final String mOriginalJson;

    e(String sku, String originalJson) {
        mSku = sku;
        mOriginalJson = originalJson;
    }

    public String c() { return mOriginalJson; }
}
