/*
 * Runs on a worker thread after an inventory query with the restore flag set. It writes each
 * catalog item's purchase from the inventory into one database instance and closes it at the end.
 */
package com.example.dungeons;

import milator.storage.CatalogItem;

// records the purchases of the queried inventory in the local database
class PurchaseRestoreRunnable implements Runnable {
        final InventoryListener parent;
        final com.example.a.a.a.l inventory;

        public PurchaseRestoreRunnable(InventoryListener restorer, com.example.a.a.a.l inventory) {
        	this.parent = restorer;
        	this.inventory = inventory;
        }

        @Override
        public void run() {
                PurchaseDatabase pdb = new PurchaseDatabase(parent.activity);
                // The size is read once from the activity's shared vector, so the loop assumes
                // items is not replaced while it runs.
                int size = parent.activity.items.size();

                for (int i = 0; i < size; i++) {
                        String sku = ((CatalogItem) parent.activity.items.elementAt(i)).sku;
                        com.example.a.a.a.m purchase = inventory.a(sku);
                        // Items with no purchase in the inventory give null, which recordPurchase
                        // skips.
                        parent.activity.recordPurchase(pdb, purchase);
                }
                pdb.close();
        }
};
