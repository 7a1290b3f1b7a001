/*
 * Map from int keys to objects over a Hashtable, boxing each key into an Integer; keys() returns
 * them through IntEnumerator in no set order.
 */
package milator.util;

import java.util.Enumeration;
import java.util.Hashtable;

public class IntKeyMap {
 private Hashtable map;

 public IntKeyMap() {
  this.map = new Hashtable();
 }

 /**
  * Returns the value previously stored under key, or null if there was none; Hashtable rejects a
  * null value with NullPointerException.
  */
 public Object put(int key, Object value) {
  Object rc = this.map.put(new Integer(key), value);
  return rc;
 }

 public IntEnumerator keys() {
  Enumeration e = this.map.keys();
  return new IntEnumerator(e);
 }

 public boolean containsKey(int key) {
  return this.map.containsKey(new Integer(key));
 }

 public Object get(int key) { return this.map.get(new Integer(key)); }

 public void clear() {
  this.map.clear ();
 }

 public int size () {
  return this.map.size();
 }
}
