/*
 * Growable array of primitive ints with the same layout as FloatList, plus sorted-list helpers.
 * binarySearch finds the insertion point after any equal values, addSorted uses it to keep
 * ascending order, and indexOf looks a value up. Only indexes below size hold list values; clear
 * resets size without erasing the array, which getValues exposes directly.
 */
package milator.util;

public class IntList {
 protected int [] values;

 protected int size;

 public IntList()
 {
  this(10);
 }

 public IntList(int capacity) {
  this.values = new int [capacity];
  this.size = 0;
 }

 /**
  * Searches indexes startIndex through numElementsToSearch - 1, where a startIndex of -1 means 0;
  * numElementsToSearch is an end bound, not a count from startIndex. For {1,3,3,5} and key 3,
  * equal values move low past them and the search ends at index 3.
  */
 public static int binarySearch(int keyValue, int[] vectorToSearch,
   int numElementsToSearch, int startIndex) {
  int result = -1;
  int low = 0;
  int high = numElementsToSearch - 1;
  if (startIndex != -1) {
    low = startIndex;
  }

  while (low <= high) {
    int mid = (low + high) / 2;
    int midVal = vectorToSearch[mid];

    if (midVal > keyValue) {
      high = mid - 1;
      result = mid;
    } else if (midVal < keyValue) {
      low = mid + 1;
    }
    else if (midVal == keyValue) {
      low = mid + 1;
    }
  }

  return result; // index of the first value greater than keyValue, or -1.
 }

 public int getSize() {
  return this.size;
 }

 public void ensureCapacity(int min)
    {
        if (min > this.values.length)
        {
            int v[] = new int[Math.max(this.values.length << 1, min)];
            System.arraycopy(this.values, 0, v, 0, this.values.length);
            this.values = v;
        }
    }

  /**
   * i must be in 0..size; later elements shift right by one.
   */
  public void insert(int o, int i)
  {
    if (i == this.size)
    {
       add(o);
    }
    else
    {
        int sz = this.size;
        ensureCapacity(sz + 1);
        System.arraycopy(this.values, i, this.values, i + 1, sz - i);
        this.values[i] = o;
        this.size++;
    }
  }

 public int count()
 {
    return this.size;
 }

 public void addAt(int v, int i)
 {
    insert (v, i);
 }

 public boolean add(int v)
    {
        ensureCapacity(this.size + 1);
        this.values[this.size++] = v;
        return true;
    }

 public void clear()
 {
  this.size = 0;
 }

 public boolean append(int v)
 {
    return add(v);
 }

 /**
  * As in FloatList, toIndex is the number of elements removed starting at fromIndex. With size 4,
  * removeRange(1, 2) moves index 3 down to index 1 and leaves size 2.
  */
 public void removeRange(int fromIndex, int toIndex)
    {
        if (toIndex == 0)
        {
            return;
        }

        if (fromIndex < 0 || fromIndex >= this.size)
        {
            throw new ArrayIndexOutOfBoundsException(fromIndex);
        }

        if (fromIndex == 0)
        {
            System.arraycopy(this.values, toIndex, this.values, 0, this.size - toIndex);
        }
        else if (this.size - toIndex != fromIndex)
        {
            System.arraycopy(this.values, fromIndex + toIndex, this.values, fromIndex,
                             this.size - (fromIndex + toIndex));
        }

        this.size -= toIndex;
    }

 public int [] getValues() {
  return this.values;
 }

 public int get(int i)
    {
        if (i >= this.size)
        {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        else
        {
            return this.values[i];
        }
    }

 public int set(int v, int i)
    {
        if (i >= this.size)
        {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        else
        {
            int o = this.values[i];
            this.values[i] = v;
            return o;
        }
    }

 public int getAt(int i)
 {
    return get(i);
 }

 public int setAt(int v, int i)
 {
    return set(v, i);
 }

 public void reverse()
 {
  // Swaps from both ends toward the middle; with an odd size, the middle element stays put.
  for (int left = 0, right = getSize() - 1; left < right; left++, right--)
  {
   int temp = getAt(left);
   setAt(getAt(right), left);
   setAt(temp, right);
  }
 }

 /**
  * Linear scan that removes only the first equal value and reports whether one was found.
  */
 public boolean removeValue(int v)
 {
  for (int i = 0; i < this.size; i++)
  {
   if (v == this.values[i])
   {
    removeRange(i, 1);
    return true;
   }
  }

  return false;
 }

 public void removeAt(int i) {
    take(i);
 }

 public int take(int i)
 {
    int v = get(i);
    removeRange(i, 1);
    return v;
 }

 //Inserts val after any equal values, keeping an ascending list sorted.
 public int addSorted(int val)
 {
    int index;
    int countInList = count();
    // Inserting 3 into {1,3,5}: the search returns 2, the index of the first value above 3, so the
    // list becomes {1,3,3,5} and 2 is returned. Inserting 9 finds no value above it, so 9 is
    // appended.
    index = binarySearch(val, this.values, countInList, 0);
    if (index == -1) {
      append(val);
      index = count() - 1; // index of the element just appended.
    } else {
      addAt(val, index);
    }
    return index;
 }

 //Binary search; assumes the list is sorted ascending.
 public int indexOf(int val)
 {
    int low = 0;
    int high = count() - 1;

    while (low <= high)
    {
       int mid = (low + high) / 2;
       int midVal = this.values[mid];

       // With duplicates, any matching index may be returned, not necessarily the first.
       if (midVal == val) {
         return mid;
       } else if (val > midVal) {
         low = mid + 1;
       } else {
         high = mid - 1;
       }
    }

    return -1; // key not found.
 }
}
