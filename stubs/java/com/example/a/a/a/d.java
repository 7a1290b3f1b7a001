package com.example.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the in-app billing helper (obfuscated name d, a v3-style IabHelper), which no
 * registry serves. There is no billing service here, so it answers as for a user who has paid
 * nothing: setup succeeds, the inventory holds no purchase, and every purchase flow fails.
 * Listeners are called back on the main thread, as the real helper does. Only the members
 * com.example.dungeons calls, plus setOwnedPurchases, which only tests call.
 */
public class d {
    private static final String TAG = "IabHelper";

    /** Purchases a test declared owned; empty unless a test sets them. */
    private static final List<m> ownedPurchases = new ArrayList<m>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private boolean setupDone;
    private boolean disposed;

    public d(Context context, String base64PublicKey) {
    }

    /** For tests only: the purchases the inventory reports as owned from now on (none clears). */
    public static void setOwnedPurchases(m... purchases) {
        synchronized (ownedPurchases) {
            ownedPurchases.clear();
            ownedPurchases.addAll(Arrays.asList(purchases));
        }
    }

    /** Enables debug logging. */
    public void a(boolean enable) {
        debugLog = enable;
    }

    /** true once setup has finished. */
    public boolean a() {
        return setupDone;
    }

    /** Starts setup; it always succeeds. */
    public void a(final i listener) {
        logDebug("Starting in-app billing setup.");
        handler.post(new Runnable() {
            public void run() {
                setupDone = true;
                listener.a(new k(k.OK, "Setup successful."));
            }
        });
    }

    /** Queries the owned purchases; skus only name items whose details would be read. */
    public void a(boolean querySkuDetails, List<String> skus, final j listener) {
        final k result;
        final l inventory;
        if (!setupDone || disposed) {
            result = new k(k.ERROR, "IAB helper is not set up.");
            inventory = null;
        } else {
            synchronized (ownedPurchases) {
                inventory = new l(new ArrayList<m>(ownedPurchases));
            }
            result = new k(k.OK, "Inventory refresh successful.");
        }
        logDebug("Inventory query: " + result);
        handler.post(new Runnable() {
            public void run() {
                listener.a(result, inventory);
            }
        });
    }

    /** Starts a purchase flow; without a billing service it always fails, with no purchase. */
    public void a(Activity activity, String sku, int requestCode, final h listener,
            String developerPayload) {
        final k result = new k(k.BILLING_UNAVAILABLE,
                "Billing service unavailable, cannot buy " + sku + ".");
        logDebug("Purchase flow: " + result);
        handler.post(new Runnable() {
            public void run() {
                listener.a(result, null);
            }
        });
    }

    /** Handles an activity result of a purchase flow; none is ever pending, so none is handled. */
    public boolean a(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Disposes the helper; callbacks still pending are dropped. */
    public void b() {
        disposed = true;
        setupDone = false;
        handler.removeCallbacksAndMessages(null);
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }
}
