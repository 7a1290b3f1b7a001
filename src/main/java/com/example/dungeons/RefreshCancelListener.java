/*
 * Passed to showTaskProgress by the loader; execute forwards to cancelRequest, which stops any
 * pending fetch and closes dialog 0.
 */
package com.example.dungeons;

import milator.util.Task;

class RefreshCancelListener implements Task {
	final CatalogLoader owner;
	RefreshCancelListener(CatalogLoader owner) { this.owner = owner; }
	@Override
	public void execute() {
		this.owner.cancelRequest();
	}
}
