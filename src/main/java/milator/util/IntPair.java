/*
 * Mutable holder for a column and row pair of ints.
 */
package milator.util;

public class IntPair
{
  public int col;
  public int row;

  public IntPair(int col, int row)
  {
    this.col = col;
    this.row = row;
  }
}
