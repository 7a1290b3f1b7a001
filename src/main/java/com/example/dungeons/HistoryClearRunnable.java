package com.example.dungeons;

// just clear the entire history records in db
class HistoryClearRunnable implements Runnable {
	final Dungeons activity;
	HistoryClearRunnable(Dungeons activity) { this.activity = activity; }

	@Override
	public void run() {
		PurchaseDatabase pdb = new PurchaseDatabase(activity);
		pdb.clearAll();
		pdb.close();
	}
}
