/*
 * Growable list of primitive float values, backed by an array that doubles when it runs out of
 * room; count tracks how many leading slots are in use. Several methods are aliases of one
 * another: addAt and insert, append and add, getAt and get, set and replace, removeAt and remove.
 */
package milator.util;

public class FloatList {
 /**
  * This is the backing array despite its name; only indexes below count hold list values.
  */
 protected float [] size;
 protected int count;

 public FloatList()
 {
  this(10);
 }

 public FloatList(int capacity)
 {
  size = new float[capacity];
  count = 0;
 }

 public int getSize()
 {
  return count;
 }

 /**
  * i must be in 0..count. Elements from i onward shift one place right before o is written, so
  * inserting 7 at 1 in {1,2} gives {1,7,2}.
  */
 public void insert(float o, int i)
 {
    if (i == count)
    {
       add(o);
    }
    else
    {
        ensureCapacity(count + 1);
        System.arraycopy(size, i, size, i + 1, count - i);
        size[i] = o;
        count++;
    }
 }

 /**
  * Grows to the larger of double the length and min, so length 10 with min 11 gives 20, and length
  * 0 with min 1 gives 1.
  */
 public void ensureCapacity(int min)
    {
        if (min > size.length)
        {
            float v[] = new float[Math.max(size.length << 1, min)];
            System.arraycopy(size, 0, v, 0, size.length);
            size = v;
        }
    }

    /**
     * The second argument is used as the number of elements to remove starting at fromIndex, not
     * as an end index. With count 5, removeRange(2, 1) copies indexes 3 and 4 down one place and
     * leaves count 4; when the removed run reaches the end, no copy is needed.
     */
    public void removeRange(int fromIndex, int toIndex)
    {
        if (toIndex == 0)
        {
            return;
        }

        if (fromIndex < 0 || fromIndex >= count)
        {
            throw new ArrayIndexOutOfBoundsException(fromIndex);
        }

        if (fromIndex == 0)
        {
            System.arraycopy(size, toIndex, size, 0, count - toIndex);
        }
        else if (count - toIndex != fromIndex)
        {
            System.arraycopy(size, fromIndex + toIndex, size, fromIndex,
                             count - (fromIndex + toIndex));
        }

        count -= toIndex;
    }

 public boolean add(float v)
    {
        ensureCapacity(count + 1);
        size[count++] = v;
        return true;
    }

    public float get(int i)
    {
        if (i >= count)
        {
            throw new ArrayIndexOutOfBoundsException(i);
        }
        else
        {
            return size[i];
        }
    }

 public int count()
 {
    return count;
 }

 public void addAt(float v, int i)
 {
    insert (v, i);
 }


 public boolean append(float v) {
    return add(v);
 }


 public float replace(float v, int i) {
     if (i >= count)
     throw new ArrayIndexOutOfBoundsException (i);

     float o = size[i];
     size[i] = v;
     return o;
 }

 public float getAt(int i)
 {
    return get(i);
 }

 /**
  * Returns the backing array itself, so writes through it change the list, and slots at or past
  * getSize are not list values.
  */
 public float[] getValues() {
     return size;
 }

 public float set(float v, int i)
 {
    return replace (v, i);
 }

 public void removeAt(int i) {
    remove(i);
 }

 public float remove(int i) {
    float v = get(i);
    removeRange(i, 1);
    return v;
 }

}
