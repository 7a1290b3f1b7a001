/*
 * Handles the end of a purchase flow started from the buy button. It enables buying again, quits
 * if the helper has been cleared, and reports an error when result.c() is true or isPurchaseValid
 * fails. Otherwise it saves the purchase on a new thread.
 */
package com.example.dungeons;

import android.util.Log;

class PurchaseListener implements com.example.a.a.a.h {
        final Dungeons activity;		
        PurchaseListener(Dungeons activity) { this.activity = activity; }
        @Override
        public void a(com.example.a.a.a.k result, com.example.a.a.a.m purchase) {
                Log.d(Dungeons.TAG, "Purchase finished: " + result + ", purchase: "
                                + purchase);
                // Runs before any early return, so the button becomes usable again whatever the
                // outcome.
                this.activity.setBuyEnabled(false);

                // if we were disposed of in the meantime, quit.
                if (this.activity.billingHelper == null)
                        return;

                if (result.c()) {
                        this.activity.showError("Error purchasing: " + result);
                        return;
                }
                if (!this.activity.isPurchaseValid(purchase)) {
                        this.activity.showError("Error purchasing. Authenticity verification failed.");
                        return;
                }

                Log.d(Dungeons.TAG, "Purchase successful.");

                // record the purchase in the database off the UI thread
                Runnable updatePurchaseRunnable 
                   = new PurchaseSaveRunnable(this, purchase);
                // The database write runs off the UI thread, and PurchaseSaveRunnable then posts
                // the adapter refresh back to it.
                Thread thread = new Thread(updatePurchaseRunnable);
                thread.start();
        }
};
