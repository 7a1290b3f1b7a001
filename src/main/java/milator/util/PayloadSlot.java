/*
 * Slot that also carries an arbitrary payload object, which reset clears and the four-argument set
 * writes.
 */
package milator.util;

public class PayloadSlot extends Slot {
 public Object payload;

 public PayloadSlot()
 {
  // Slot's constructor already runs this override through virtual dispatch, so payload is reset
  // twice.
  reset();
 }

 @Override
 public void reset()
 {
  super.reset();
  this.payload = null;
 }

 public void set(short code, String text, int index, Object payload)
 {
  super.set(code, text, index);
  this.payload = payload;
 }

 public Object getPayload()
 {
  return this.payload;
 }

}
