/*
 * Adapts an Enumeration of Integer objects to int values; nextInt throws ClassCastException on a
 * non-Integer element and NoSuchElementException once the enumeration is exhausted.
 */
package milator.util;

import java.util.Enumeration;

public class IntEnumerator
{
  Enumeration enumeration;

  public IntEnumerator(Enumeration e)
  {
    this.enumeration = e;
  }

  public boolean hasNext()
  {
    return enumeration.hasMoreElements();
  }

  public int nextInt()
  {
    Object o = enumeration.nextElement();
    return (((Integer)o).intValue());
  }
}
