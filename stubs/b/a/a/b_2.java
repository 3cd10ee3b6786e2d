/*
 * Stand-in for Play in-app billing's helper, under the shrunk names AppActivity calls (b_2 the helper,
 * c_2 a result, d_2 the inventory, e a purchase). Billing is not rebuilt: there is no store, nothing is
 * owned but what was bought here, and the purchase screen answers unpaid unless a test's own call to
 * setPaid(true) says otherwise.
 */
package b.a.a;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import org.json.JSONException;
import org.json.JSONObject;

public class b_2 {
    /** Consume finished. */
    public interface e { void a(b.a.a.e purchase, c_2 result); }
    /** Purchase finished. */
    public interface g { void a(c_2 result, b.a.a.e purchase); }
    /** Setup finished. */
    public interface h { void a(c_2 result); }
    /** Inventory query finished. */
    public interface i { void a(c_2 result, b.a.a.d_2 inventory); }

    /** Thrown while another operation is still running. */
    public static class d_2 extends Exception {
        public d_2(String message) { super(message); }
    }

    private static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    private static boolean sPaid = false;

    private final Context mContext;
    private final Map<String, b.a.a.e> mOwned = new HashMap<>();
    private boolean mDebugLog = false;
    private String mAsyncOperation = null;
    private int mRequestCode;
    private String mSku;
    private String mPayload;
    private g mPurchaseListener;

    /** Whether the store's purchase screen answers paid; only a test sets it. */
    public static void setPaid(boolean paid) { sPaid = paid; }

    /**
     * The key is ignored; the real helper checks purchase signatures with it.
     */
    public b_2(Context context, String base64PublicKey) {
        mContext = context.getApplicationContext();
    }

    public void a(boolean debugLog) { mDebugLog = debugLog; }

    /**
     * This answers success at once with no billing service bound, unlike the real helper.
     */
    public void a(h listener) {
        log("Setup done.");
        listener.a(new c_2(0));
    }

    public void a(i listener) throws d_2 { a(false, null, null, listener); }

    public void a(boolean querySkuDetails, List<String> moreItemSkus, List<String> moreSubsSkus, i listener) throws d_2 {
        flagStart("refresh inventory");
        b.a.a.d_2 inventory = new b.a.a.d_2(new HashMap<>(mOwned));
        flagEnd();
        listener.a(new c_2(0), inventory);
    }

    public void a(Activity act, String sku, int requestCode, g listener, String payload) throws d_2 {
        flagStart("launchPurchaseFlow");
        mRequestCode = requestCode;
        mSku = sku;
        mPayload = payload;
        mPurchaseListener = listener;
        try {
            act.startActivityForResult(new Intent(ACTION_PURCHASE).putExtra("sku", sku), requestCode);
        } catch (ActivityNotFoundException ex) {
            flagEnd();
            mPurchaseListener = null;
            listener.a(new c_2(-1004), null);
        }
    }

    /** Takes the purchase screen's result; false when it is not the helper's. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        if (requestCode != mRequestCode || mPurchaseListener == null) return false;
        g listener = mPurchaseListener;
        mPurchaseListener = null;
        flagEnd();
        // The data is never read; the real helper fails a null one with -1002.
        if (resultCode != Activity.RESULT_OK || !sPaid) {
            log("Purchase not paid, result code " + resultCode);
            listener.a(new c_2(-1005), null);
            return true;
        }
        b.a.a.e purchase = new b.a.a.e(mSku, order());
        mOwned.put(mSku, purchase);
        log("Purchase paid: " + purchase.c());
        listener.a(new c_2(0), purchase);
        return true;
    }

    public void a(b.a.a.e purchase, e listener) throws d_2 {
        flagStart("consume");
        boolean owned = mOwned.remove(purchase.mSku) != null;
        flagEnd();
        log("Consumed " + purchase.mSku + ": " + owned);
        listener.a(purchase, owned ? new c_2(0) : new c_2(8));
    }

    public void b() {
        mPurchaseListener = null;
        flagEnd();
    }

    private String order() {
        try {
            return new JSONObject().put("orderId", "GPA." + UUID.randomUUID())
                    .put("packageName", mContext.getPackageName()).put("productId", mSku)
                    .put("purchaseTime", System.currentTimeMillis()).put("developerPayload", mPayload)
                    .put("purchaseToken", UUID.randomUUID().toString()).toString();
        } catch (JSONException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private synchronized void flagStart(String operation) throws d_2 {
        if (mAsyncOperation != null) {
            throw new d_2("Can't start " + operation + " because " + mAsyncOperation + " is in progress.");
        }
        mAsyncOperation = operation;
    }

    private synchronized void flagEnd() { mAsyncOperation = null; }

    private void log(String message) {
        if (mDebugLog) Log.d("IabHelper", message);
    }
}
