/*
 * Receives the outcome of the expired-chart check together with the chart it concerns.
 */
package milator.view;

interface ChartDialogResultCallback {
	void onResult(boolean chartExpired, boolean continueWithCurrentChart, Object data);
}
