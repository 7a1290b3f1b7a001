/*
 * Shows a waypoint collection as an expandable list in which each run of consecutive waypoints
 * with the same category becomes one group. setTrack walks the collection once and records each
 * run as a GroupInfo with its category key and inclusive start and end indexes. The child lookups
 * map a group and child position to the flat index start plus child. Every list callback first
 * calls ensureLoaded, which regroups when the collection's size no longer matches the size it was
 * grouped at.
 */
package milator.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Enumeration;
import java.util.Vector;

import milator.poi.Waypoint;
import milator.poi.WaypointCollection;

class ExpandableTrackAdapter extends BaseExpandableListAdapter
{
	private Context context;
	private LayoutInflater inflater;
	private WaypointCollection track;
	private int trackCount; /* used to detect additions to the track */
	/**
	 * GroupInfo entries in track order; it stays null until a non-null track is first set.
	 */
	private Vector groups;
	
	/**
	 * Returns 0 for every category.
	 */
	public static int iconFor(int category) 
	{
		return 0;
	}

	private void setIcon(ImageView icon, int category) 
	{
		int resId = iconFor(category);
		icon.setImageResource(resId);
	}
	
	/**
	 * Regroups when there is no track or its size differs from trackCount. For example, a track
	 * grouped at 10 points that has grown to 12 is walked again.
	 */
	private void ensureLoaded()
	{
		boolean needReload = false; 
		if(null == track)
		{
			needReload = true;
		}
		else
		{
			if(track.size() != this.trackCount)
			{
				needReload = true;
			}
		}
		if(needReload)
		{
			setTrack(track);
		}
	}
	
	/**
	 * Fills groupIndex with the key, start, end and flat index, so the array needs at least four
	 * slots. A group spanning 5..9 with child 2 gives index 7. An out-of-range group writes -1 to
	 * all four slots and returns -1. Unlike the other lookups, this does not call ensureLoaded.
	 */
	public int getFlatPosition(int groupPosition, int childPosition, int[] groupIndex) 
	{
		int pointIndex = -1;
		if(groupPosition < 0 || groupPosition >= groups.size())
		{
			groupIndex[0] = -1;
			groupIndex[1] = -1;
			groupIndex[2] = -1;
			groupIndex[3] = -1;
		}
		else
		{
			GroupInfo gi = (GroupInfo)groups.elementAt(groupPosition);
			int groupKey = gi.key;
			int groupStart = gi.start;
			int groupEnd = gi.end;
			pointIndex = groupStart+childPosition;
			groupIndex[0] = groupKey;
			groupIndex[1] = groupStart;
			groupIndex[2] = groupEnd;
			groupIndex[3] = pointIndex;
		}
		return pointIndex;
	}
	
	public LinearLayout inflateRow() 
	{
		return (LinearLayout)inflater.inflate(LayoutIds.padded_text_image, null);
	}

	public ExpandableTrackAdapter(Context c) 
	{
		context = c;
		this.groups = null;
		this.track = null;
		trackCount = 0;
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Returns false if grouping throws, in which case the groups may be only partly built.
	 */
	public boolean setTrack(WaypointCollection track) 
	{
		boolean rt = true;
		try
		{
			long tb = System.currentTimeMillis();
			if(null == track)
			{
				this.track = null;
				if(null != groups)
				{
					groups.removeAllElements();
				}
				trackCount = 0;
			}
			else
			{
				// The starting key of -100 makes the first waypoint open a group, unless its
				// category is itself -100.
				int groupKey = -100;
				int pointCount = track.size();
				// This early return keeps the existing groups when the same non-empty collection
				// is set again at the size it was grouped at.
				if(pointCount != 0 && pointCount == trackCount && this.track == track && track.getCurrentName().equals(this.track.getCurrentName()))
				{
					return true; /* no need to reload the track, unless it has grown */
				}
				this.track = track;
				if(null != groups)
				{
					groups.removeAllElements();
				}
				else
				{
					groups = new Vector();
				}
				Enumeration elements = track.elements();
				int ri = 0;
				GroupInfo ci = null;
				// consecutive waypoints of the same category form one group
				while (elements.hasMoreElements()) 
				{
					Waypoint waypoint = (Waypoint)elements.nextElement();
					int wpCategory = waypoint.getCategory();
					
					if(wpCategory != groupKey)
					{
						if(null != ci)
						{
							// Closes the previous run just before the current index: categories A,
							// A, B give groups (A,0,1) and (B,2,2).
							ci.end = ri-1;
						}
						ci = new GroupInfo(this, wpCategory, ri, -1);
						groups.addElement(ci);
						groupKey = wpCategory;
					}
					ri++;
				}
				if(null != ci)
				{
					ci.end = ri-1;
				}
				// Recorded so that ensureLoaded can detect growth later.
				trackCount = this.track.size();
				
				long te = System.currentTimeMillis();
				long elap = te-tb;
				System.out.println("Time taken = "+elap);
			}
		}
		catch(Exception ex)
		{
			rt = false;
		}
		return rt;
	}

	public Object getChild(int groupPosition, int childPosition) 
	{
		ensureLoaded();
		Waypoint wp  = null;
		if(groupPosition < 0 || groupPosition >= groups.size())
		{
		}
		else
		{
			GroupInfo gi = (GroupInfo)groups.elementAt(groupPosition);
			int groupStart = gi.start;
			// The child maps to the track index start plus child position.
			int pi = groupStart+childPosition;
			wp = track.waypointAt(pi);
		}
		return wp;
	}

	public long getChildId(int groupPosition, int childPosition) 
	{
		return childPosition;
	}

	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) 
	{
		LinearLayout ll;
		ensureLoaded();
		// Both branches inflate a new row; convertView is not reused.
		if (convertView == null) 
		{
			ll = inflateRow(); 
		}
		else
		{
			ll = inflateRow(); 
		}
		Waypoint wp  = (Waypoint)getChild(groupPosition, childPosition);
		String text = "";
		if(null != wp)
		{
			text = wp.getName();
		}
		TextView textView = (TextView)ll.findViewById(ViewIds.leftText);
		textView.setText(text);
		// The category is fixed at 0, so child icons always come from iconFor(0).
		int category = 0;
		ImageView imageView = (ImageView)ll.findViewById(ViewIds.rightIcon);
		setIcon(imageView, category);

		return ll;
	}

	public int getChildrenCount(int groupPosition) 
	{
		int rt = 0;
		ensureLoaded();
		if(groupPosition < 0 || groupPosition >= groups.size())
		{
		}
		else
		{
			GroupInfo gi = (GroupInfo)groups.elementAt(groupPosition);
			int groupStart = gi.start;
			int groupEnd = gi.end;
			// Ends are inclusive: a group spanning 2..4 has three children.
			rt = groupEnd-groupStart+1;		
		}
		return rt;
	}

	public Object getGroup(int groupPosition) 
	{
		ensureLoaded();
		GroupInfo gi = null;
		if(groupPosition < 0 || groupPosition >= groups.size())
		{
		}
		else
		{
			gi = (GroupInfo)groups.elementAt(groupPosition);
		}
		return gi;
	}

	public int getGroupCount() 
	{
		ensureLoaded();
		// Groups are null until a non-null track is set, and that case counts as zero groups.
		return groups!=null?groups.size():0;
	}

	public long getGroupId(int groupPosition) 
	{
		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) 
	{
		LinearLayout ll;
		ensureLoaded();
		if (convertView == null) 
		{
			ll = inflateRow(); 
		}
		else
		{
			ll = (LinearLayout)convertView;
		}
		GroupInfo gi = (GroupInfo)getGroup(groupPosition);
		String groupText = "";
		if(null != gi)
		{
			int category = gi.key;
			Waypoint wp = null; 
			// getCategoryName receives a null waypoint and the group key narrowed to short.
			groupText = this.track.getCategoryName(wp, (short)category);
		}
		TextView textView = (TextView)ll.findViewById(ViewIds.leftText);
		textView.setText(groupText);

		gi = (GroupInfo)getGroup(groupPosition);
		ImageView imageView = (ImageView)ll.findViewById(ViewIds.rightIcon);
		if(null != gi)
		{
			int category = gi.key;
			setIcon(imageView, category);
		}

		return ll;
	}

	public boolean hasStableIds() 
	{
		// The ids are positions, so they hold steady only while the grouping is unchanged.
		return true;
	}

	public boolean isChildSelectable(int groupPosition, int childPosition) 
	{
		return true;
	}
	

}
