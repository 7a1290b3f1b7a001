/*
 * Runnable holding one search outcome (whether it appends, the query and the result Vector) and
 * passing them to showSearchResult when run.
 */
package milator.view;

import java.util.Vector;

class SearchResultPoster implements Runnable {	
	final SearchMapActivity activity;
	final boolean append;
	final String query;
	final Vector results;
	
	SearchResultPoster(SearchMapActivity instance,boolean appending,
			String searchString,Vector list) {
		activity = instance;
		append = appending;
		query = searchString;
		results = list;
	}
	
	@Override
	public void run() {
		activity.showSearchResult(append, query, results);		
	}
}
