/*
 * Holds per-category statistics indexed by FeatureTable type, built event by event or merged from
 * other summaries, and written with a versioned binary layout. Each entry stays null until its
 * category receives data.
 */
package milator.analysis;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import milator.storage.FeatureTable;

public class Summary {
	/**
	 * One slot per FeatureTable type; the loops in merge and toString assume the array is
	 * TYPE_COUNT long.
	 */
	CategoryStats[] entries;
	
	public Summary() {
		entries = new CategoryStats[milator.storage.FeatureTable.TYPE_COUNT];
		
		
		for (int i=0; i<milator.storage.FeatureTable.TYPE_COUNT; i++) {
			this.entries[i] = null;
		}
	}
	
	public CategoryStats getRun() {
		return getEntry(FeatureTable.TYPE_OTHER);
	}
	
	public CategoryStats getEntry(int i) {
		return this.entries[i];
	}
	
	/**
	 * The layout matches write: a version int that is read but not checked, a count, and then for
	 * each entry a flag that is true when the entry is null, followed by the stats when it is not.
	 * A count of zero keeps the current array.
	 */
	public void read(DataInputStream is)  throws IOException {
		int version = is.readInt();
		int count = is.readInt();
		CategoryStats data = null;
		
		if (count > 0) {
			this.entries = new CategoryStats[count];
			for (int i=0; i<count; i++) {
				this.entries[i] = null;
			}
		}
		
		for (int i=0; i<count; i++) {
			boolean notnull = is.readBoolean();
			if (!notnull) {
				data = new CategoryStats();
				data.read(is);
				this.entries[i] = data;	
			}
			else {
				this.entries[i] = null;
			}
		}
	}
	
	public void write(DataOutputStream os) throws IOException {
		boolean isnull;
		int count=0;
		
		
		os.writeInt(1); // version
		if (this.entries != null) {
			count = this.entries.length;
		}
		
		os.writeInt(count);
		for (int i=0; i<count; i++) {
			CategoryStats data = this.entries[i];
			isnull = (data == null);
			os.writeBoolean(isnull);
			if (!isnull) {
				data.write(os);
			}
		}
	}
	
	/**
	 * Peer entries missing here are adopted by reference, not copied, so later merges into this
	 * summary also change the peer's objects; entries present on both sides are merged in place.
	 */
	public void merge(Summary peer) {
		CategoryStats the_data=null;
		CategoryStats peer_data=null;
		
		for (int i=0; i<milator.storage.FeatureTable.TYPE_COUNT; i++) {
			the_data = this.getEntry(i);
			peer_data = peer.getEntry(i);
			
			if (the_data != null && peer_data != null) {
				the_data.merge(peer_data);
			}
			else if (the_data == null && peer_data != null) {
				this.entries[i] = peer_data;
			}
		}
	}
	
	/**
	 * For TYPE_DEFAULT only the count rises. For other types the event stats are merged and the
	 * count is then set to its old value plus one, so three events of one type leave the count at
	 * 3.
	 */
	public void addEvent(Event evt) {
		CategoryStats the_data;
		short type = evt.type;
		int current_count;
		
		// evt.type must be a valid index into entries.
		the_data = this.entries[type];
		if (the_data == null) {
			the_data = new CategoryStats();
			this.entries[type] = the_data;
		}
		
		if (type == FeatureTable.TYPE_DEFAULT) {
			// lift
			the_data.count++;
		}
		else {
			current_count = the_data.count;
			the_data.merge(evt.stats);
			the_data.count = current_count + 1;
		}
	}
	
	public CategoryStats getLifts() {
		return getEntry(FeatureTable.TYPE_DEFAULT);
	}
	
	public CategoryStats getBlue() {
		return getEntry(FeatureTable.TYPE_BLUE);
	}
	
	
	public CategoryStats getGreen() {
		return getEntry(FeatureTable.TYPE_GREEN);
	}
	
	public CategoryStats getBlack() {
		return getEntry(FeatureTable.TYPE_BLACK);
	}
	
	public CategoryStats getUnknown() {
		return getEntry(FeatureTable.TYPE_UNKNOWN);
	}
	
	public CategoryStats getRed() {
		return getEntry(FeatureTable.TYPE_RED);
	}
	
	
	/**
	 * Lifts show only their count; every other category gets a label followed by its stats on one
	 * line.
	 */
	public String toString() {
		StringBuffer result = new StringBuffer();
		
		for (int i=0; i<FeatureTable.TYPE_COUNT; i++) {
			CategoryStats data = this.entries[i];
			if (data != null) {
				if (i == FeatureTable.TYPE_DEFAULT) {
					result.append("#Lifts: " + data.count + "\n");
				}
				else {
					if (i == FeatureTable.TYPE_GREEN) {
						result.append("Green: ");
					}
					else if (i == FeatureTable.TYPE_BLUE) {
						result.append("Blue: ");
					}
					else if (i == FeatureTable.TYPE_OTHER) {
						result.append("RUN: ");
					}
					else if (i == FeatureTable.TYPE_BLACK) {
						result.append("Black: ");
					}
					else if (i == FeatureTable.TYPE_UNKNOWN) {
						result.append("Unknown: ");
					}
					else if (i == FeatureTable.TYPE_RED) {
						result.append("Red: ");
					}
					
					result.append(data.toString() + "\n");
				}
			}
		}
		
		return result.toString();
	}
}
