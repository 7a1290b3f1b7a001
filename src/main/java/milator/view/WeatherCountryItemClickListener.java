/*
 * Forwards each list item click to the owning WeatherCountryListActivity; the adapter view is cast
 * to ListView first, so the cast assumes the listener is attached to a ListView.
 */
package milator.view;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class WeatherCountryItemClickListener implements AdapterView.OnItemClickListener{
	final WeatherCountryListActivity outer;
    
	WeatherCountryItemClickListener(WeatherCountryListActivity outer){
		this.outer = outer;
	}
	public void onItemClick(AdapterView<?> av, View v, int position, long l) { 
		 ListView atv = (ListView)av;
		 outer.onItemClicked(atv,v,position,l);
	 }
}
