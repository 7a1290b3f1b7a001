/*
 * Records one finished purchase on a worker thread. It then marks the SKU owned and posts a
 * UI-thread refresh so the spinner can disable it.
 */
package com.example.dungeons;

class PurchaseSaveRunnable implements Runnable {
        PurchaseListener listener;
        com.example.a.a.a.m purchase;

        public PurchaseSaveRunnable(PurchaseListener listener, com.example.a.a.a.m purchase) {
                this.listener = listener;
                this.purchase = purchase;
        }

        @Override
        public void run() {
                PurchaseDatabase pdb = new PurchaseDatabase(listener.activity);
                listener.activity.recordPurchase(pdb, purchase);
                pdb.close();

                // The SKU is marked owned whether or not recordPurchase wrote a row.
                String sku = purchase.c();
                listener.activity.markOwned(sku);
                listener.activity.scheduleOwnedRefresh();
        }
};
