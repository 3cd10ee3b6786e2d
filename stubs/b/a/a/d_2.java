/* Stand-in for Play in-app billing's inventory (see b_2): b(sku) is the owned purchase of that sku, or null. */
package b.a.a;

import java.util.Map;

public class d_2 {
    private final Map<String, e> mPurchases;

    d_2(Map<String, e> purchases) { mPurchases = purchases; }

    public e b(String sku) { return mPurchases.get(sku); }
}
