/*
 * Mutable record of a short code, text and index; reset returns it to code 0, empty text and index
 * -1.
 */
package milator.util;

public class Slot {
 public String text;

 public short code;
 public int index;

 public Slot()
 {
  reset();
 }

 public void reset()
 {
  this.code = 0;
  this.text = "";
  this.index = -1;
 }

 public void set(short code, String text, int index)
 {
  this.code = code;
  this.text = text;
  this.index = index;
 }

 public short getCode()
 {
  return this.code;
 }

 public String getText()
 {
  return this.text;
 }

}
