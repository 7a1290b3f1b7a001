/*
 * Plain record of an index, a scale, flags and a level.
 */
package milator.overlay;

class PackedRecord {
	int index;
    float scale;        
    short flags;
    short level;
}
