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
import java.util.Vector;

/** List adapter class for rows labelled by a TextLabel. */
public class LabelListAdapter extends BaseAdapter {
    protected LayoutInflater inflater;
    /**
     * Holds TextLabel objects; rows cast each item to TextLabel.
     */
    protected Vector items;
	private int viewType;
	private Context context;

	public LabelListAdapter(Context ctxt) {
        inflater = (LayoutInflater)ctxt.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
	    context = ctxt;
        items = new Vector();
        // Only CHOICE_MODE_MULTIPLE switches to checkable rows.
        viewType = ListView.CHOICE_MODE_NONE;
	}
	
    // Support method for creating row view in the case of multi-choice
    // lists.
    private View getMultiChoiceView(int position, View convertView,
    		ViewGroup parent) {
        // If we have no view to reuse, say so
        TextView view;
        
        // A recycled view is assumed to be a TextView from the same layout.
        if (convertView == null) {
            view = (TextView)inflater.inflate(
                    android.R.layout.simple_list_item_multiple_choice,
                    parent, false);
        } else {
            view = (TextView)convertView;
        }
     
        // An out-of-range position yields no item and an empty label.
        Object item = getItem(position);
        
        String labelStr = "";
        if (item != null ) {
        	TextLabel sItem = (TextLabel)item;
            labelStr = sItem.getLabel();
        }

        view.setText(labelStr);
        return view;
    }
	
	/**
     * Method for getting a list row view in the case of a standard
     * list --- not a multi-choice list.
     * 
     * @see android.widget.Adapter#getView(int, android.view.View,
     *      android.view.ViewGroup)
     */
	protected View getSingleView(int position, View convertView, ViewGroup parent) {
		// If we have no view to reuse, say so
        TextView view;
        
        if (convertView == null) {
            view = (TextView)inflater.inflate(
                    android.R.layout.simple_list_item_1, parent, false);
        } else {
            view = (TextView)convertView;
        }
     
        Object item = getItem(position);
        
        String labelStr = "";
        if (item != null ) {
        	TextLabel sItem = (TextLabel)item;
            labelStr = sItem.getLabel();
        }

        view.setText(labelStr);
        return view;
    }
    
    public void setViewType(int type) {
    	viewType = type;
    }
    
    /**
     * Sorts in place. The list is not notified here, so callers must refresh it.
     */
    public void sort(Comparator comp) {
        if ( items != null && comp != null ) {
            Collections.sort(items, comp);
        }
    }

	/**
	 * Does not notify the list; the caller refreshes after adding.
	 */
	public void add(TextLabel textLabel) {
		items.addElement(textLabel);
	}

	public void clear() {
        if (items != null) {
            items.removeAllElements();
        }
    }

	@Override
	public int getCount() {
		return (items != null) ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		Object o = null;
		// Out-of-range positions return null instead of throwing.
		if (position >= 0 && position < items.size()) {
			o = items.elementAt(position);
		}
		return o;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so ids change when items are sorted or cleared.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return (viewType == ListView.CHOICE_MODE_MULTIPLE) 
            ? getMultiChoiceView(position, convertView, parent)
            : getSingleView(position, convertView, parent);
	}

}
