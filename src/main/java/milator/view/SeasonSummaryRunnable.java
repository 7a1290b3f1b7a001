/*
 * Runnable that passes a DayCache result, a flag and a text to
 * MapnamesForSeasonSummary.showSummaryResult when it runs.
 */
package milator.view;

import milator.analysis.DayCache;

class SeasonSummaryRunnable implements Runnable {

	final MapnamesForSeasonSummary summary;
	final DayCache item;
	final boolean flag;
	final String text;

	SeasonSummaryRunnable(MapnamesForSeasonSummary summary, DayCache item, boolean flag, String text) {
		this.summary = summary;
		this.item = item;
		this.flag = flag;
		this.text = text;
	}

	public void run() {
		summary.showSummaryResult(item, flag, text);
	}

}
