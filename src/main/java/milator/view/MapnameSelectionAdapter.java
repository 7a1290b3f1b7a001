/*
 * Lists maps from MapStore as FormPart items, with the key as name and the display name as value,
 * in one of three modes fixed at construction. Active mode lists metadata entries sorted by name,
 * with an "Add Maps+" entry last; available and other modes list track keys unsorted. Items load
 * only when reloadItems is called. getView uses a checkbox row layout when the choice mode is
 * CHOICE_MODE_MULTIPLE.
 */
package milator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Vector;

import milator.storage.MapStore;
import milator.util.FormPart;

public class MapnameSelectionAdapter extends BaseAdapter {

	public static int MODE_ACTIVE = 0;
	public static int MODE_AVAILABLE = 1;
	public static int MODE_OTHER = 2;
	private Context context;
	private LayoutInflater inflater;
	private Vector items;
	private Comparator nameComparator;
	private int mode;
	private int choiceMode;

	public MapnameSelectionAdapter(Context context, int mode) {
		nameComparator = new NameComparator2(this);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		items = new Vector();
		this.mode = mode;
		// Rows stay plain until setChoiceMode switches to multiple choice.
		choiceMode = ListView.CHOICE_MODE_NONE;
	}

	private void loadActiveMaps()
	{
		MapStore mapstore = MapStore.getInstance();
		int i = items.size();
		int j = mapstore.getMetadataCount();
		// Reloads when nothing is loaded or the item count differs from the store's metadata
		// count; e.g. 3 items against 5 entries clears and rebuilds the list.
		boolean reload = i == 0 || i != j;
		if(reload)
		{
			items.removeAllElements();
			Enumeration enumeration = mapstore.metadataKeys();
			do
			{
				if(!enumeration.hasMoreElements())
					break;
				String key = (String)enumeration.nextElement();
				String name = (String)mapstore.getMetadata(key).name;
				FormPart item = new FormPart(key, name);
				items.addElement(item);
			} while(true);
			// Sorting happens before the "Add Maps+" entry is added, so that entry stays last
			// whatever its name.
			Collections.sort(items, nameComparator);
			FormPart addMapsItem = new FormPart("Add Maps+", "Add Maps+");
			items.addElement(addMapsItem);
		}
	}

	private void loadAvailableMaps()
	{
		MapStore mapstore = MapStore.getInstance();
		int i = items.size();
		int j = mapstore.getTrackCount();
		// Same rule, checked against the track count; a non-zero size equal to that count keeps
		// the current items.
		boolean reload = i == 0 || i != j;
		if(reload)
		{
			items.removeAllElements();
			Enumeration enumeration = mapstore.trackKeys();
			do
			{
				if(!enumeration.hasMoreElements())
					break;
				String key = (String)enumeration.nextElement();
				// Display names are read from the metadata store under each track key.
				String name = (String)mapstore.getMetadata(key).name;
				FormPart item = new FormPart(key, name);
				items.addElement(item);
			} while(true);
		}
	}

	private void loadOtherMaps()
	{
		loadAvailableMaps();
	}

	public View createPlainView(int posn, View convertView, ViewGroup parent)
	{
		TextView textview;
		if(convertView == null)
			textview = (TextView)inflater.inflate(android.R.layout.simple_list_item_1, parent, false);
		else
			textview = (TextView)convertView;
		FormPart item = (FormPart)getItem(posn);
		String text;
		if(item != null)
			text = (String)item.value;
		else
			text = "";
		textview.setText(text);
		return textview;
	}

	public void reloadItems()
	{
		// A mode outside the three constants leaves the items unchanged.
		if(mode == MODE_ACTIVE)
			loadActiveMaps();
		else
		if(mode == MODE_AVAILABLE)
			loadAvailableMaps();
		else
		if(mode == MODE_OTHER)
			loadOtherMaps();
	}

	/**
	 * Takes a ListView CHOICE_MODE value; the list must be refreshed before its rows switch
	 * layout.
	 */
	public void setChoiceMode(int i)
	{
		choiceMode = i;
	}

	public View createMultiChoiceView(int posn, View convertView,ViewGroup parent)
	{
		TextView textview;
		if(convertView == null)
			textview = (TextView)inflater.inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
		else
			textview = (TextView)convertView;
		FormPart item = (FormPart)getItem(posn);
		String text;
		if(item != null)
			text = (String)item.value;
		else
			text = "";
		textview.setText(text);
		return textview;
	}

	public int getCount()
	{
		int i;
		if(items != null)
			i = items.size();
		else
			i = 0;
		return i;
	}

	public Object getItem(int i)
	{
		Object item;
		// An out-of-range position gives null, which both row builders show as empty text.
		if(i >= 0 && i < items.size())
			item = items.elementAt(i);
		else
			item = null;
		return item;
	}

	public long getItemId(int i)
	{
		return 0L + (long)i;
	}

	public View getView(int i, View view, ViewGroup viewgroup)
	{
		View itemView;
		if(choiceMode == ListView.CHOICE_MODE_MULTIPLE)
			itemView = createMultiChoiceView(i, view, viewgroup);
		else
			itemView = createPlainView(i, view, viewgroup);
		return itemView;
	}

}
