package milator.overlay;

import java.util.Hashtable;
import java.util.Vector;

/**
 * thread safe queue of tiles to load
 */
class TileQueue {

    final TileLoader loader;
    Vector items;
    Hashtable index;
    
    public TileQueue(TileLoader loader) {
        super();
        this.loader = loader;
        items = new Vector();
        index = new Hashtable();
    }
    
    /**
     * Called only from add, under its lock. Keys with zoom -1 are kept. After a removal i stays
     * put, because the next element has shifted into slot i.
     */
    private void removeOtherZoom(int currentZoom) {
    	int size = items.size();
    	int i = 0;
    	while(i < size) {
		    TileKey currentKey = (TileKey)items.elementAt(i);
		    boolean removeIt = false;
		    int zoom = currentKey.zoom;
		    if(zoom != -1) {
		    	if(zoom != currentZoom) {
		    		removeIt = true;
		    	}
		    }
		    if(removeIt) {
		    	items.removeElementAt(i);
		    	String tkey = currentKey.toKey();
		    	// index must lose the key too, or add would reject that tile as still queued.
		    	index.remove(tkey);
		    	size --;
		    } else {
		    	i++;
		    }
    	}
    }
    public synchronized void clear() {
        items.removeAllElements();
        index.clear();
    }

    /**
     * thread safe add; a tile added at the beginning also drops queued tiles of other zoom levels
     * @param px - tile column
     * @param py - tile row
     */
    public synchronized void add(int px, int py, int zoom, boolean atBeginning) {
    	int size = items.size();
    	// Only appends are capped; a front insert is always accepted.
    	int currentMax = TileCache.currentMax;
    	if(!atBeginning) {
    		if(size == currentMax) {
    			return;
    		}
    	}
    	
        String key = TileLoader.getUrl(px, py, zoom);
        // The key string equals TileKey.toKey(), which is what remove uses to clear it.
        if(index.containsKey(key)) {
            // tile is already queued
            return;
        }
        index.put(key, key);
        TileKey keyObj = new TileKey(this.loader, px, py, zoom);
        
        if(atBeginning) {
        	if(items.size() > 0) {
        		removeOtherZoom(zoom);
        	}
            items.insertElementAt(keyObj, 0);
        } else {
            items.addElement(keyObj);
        }
    }

    /**
     * Thread safe remove
     * @param tkey tile to remove
     */
    public synchronized void remove(TileKey tkey) {
        // removeElement matches by TileKey.equals, so any key with the same coordinates removes
        // the entry.
        items.removeElement(tkey);
        String key = tkey.toKey();
        index.remove(key);
    }
    
    /**
     * get the first element in the queue without removing it, or null if empty.
     */
    public synchronized TileKey next() {
        if (items.size() > 0) {
            return (TileKey)items.elementAt(0);
        }
        return null;
    }
}
