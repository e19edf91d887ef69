/*
 * Implements List by forwarding each method to a private ArrayList, so a plist array node can be
 * indexed, iterated and changed like any list while keeping the ARRAY type tag it inherits from
 * PlistObject. Iterators and sublists it hands out are views of that backing list, so changes made
 * through them change the array itself.
 */
package plist.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

/**
 * An array which contains PListObjects
 * 
 */
public class PlistArray extends PlistObject implements List<PlistObject>
{
    /**
     * Holds the elements in insertion order. It is assigned only in the constructor and never
     * replaced, so iterators and sublists handed out stay tied to the same list.
     */
    private ArrayList<PlistObject> mItems;

    public PlistArray()
    {
        setType(PlistType.ARRAY);
        mItems = new ArrayList<PlistObject>();
    }

    @Override
    public boolean addAll(Collection<? extends PlistObject> collection)
    {
        return mItems.addAll(collection);
    }

    @Override 
    public void clear()
    {
        mItems.clear();
    }

    /**
     * Returns a shallow copy of the backing list.
     */
    @Override
    public Object clone()
    {
        return mItems.clone();
    }

    @Override 
    public boolean contains(Object object)
    {
        return mItems.contains(object);
    }

    @Override 
    public boolean containsAll(Collection collection)
    {
        return mItems.containsAll(collection);
    }

    @Override 
    public void add(int i, PlistObject object)
    {
        // Valid positions run from 0 to size(): with three elements, add(3, x) appends, while
        // add(4, x) throws IndexOutOfBoundsException.
        mItems.add(i, object);
    }

    @Override 
    public boolean equals(Object object)
    {
        // PlistArray itself implements List, so ArrayList.equals compares element by element
        // against another PlistArray or any other List with the same contents.
        return mItems.equals(object);
    }

    @Override
    public int hashCode()
    {
        // Computed from the elements, so it agrees with equals and changes whenever the contents
        // change.
        return mItems.hashCode();
    }

    @Override 
    public int indexOf(Object object)
    {
        return mItems.indexOf(object);
    }

    @Override 
    public boolean isEmpty()
    {
        return mItems.isEmpty();
    }

    @Override 
    public Iterator<PlistObject> iterator()
    {
        // The iterator walks the backing list directly; changing the array by other means during
        // iteration makes ArrayList's fail-fast iterator throw ConcurrentModificationException.
        return mItems.iterator();
    }

    @Override 
    public int lastIndexOf(Object object)
    {
        return mItems.lastIndexOf(object);
    }

    @Override 
    public ListIterator<PlistObject> listIterator()
    {
        return mItems.listIterator();
    }

    @Override 
    public boolean add(PlistObject object)
    {
        return mItems.add(object);
    }

    @Override 
    public PlistObject get(int i)
    {
        return mItems.get(i);
    }

    @Override 
    public PlistObject remove(int i)
    {
        return mItems.remove(i);
    }

    @Override 
    public boolean removeAll(Collection<?> collection)
    {
        return mItems.removeAll(collection);
    }

    @Override 
    public boolean retainAll(Collection<?> collection)
    {
        return mItems.retainAll(collection);
    }

    @Override 
    public PlistObject set(int location, PlistObject object)
    {
        return mItems.set(location, object);
    }

    @Override 
    public int size()
    {
        return mItems.size();
    }

    @Override 
    public List<PlistObject> subList(int start, int end)
    {
        // Returns a live view: edits through it write into this array, and structural changes made
        // to this array afterwards invalidate the view.
        return mItems.subList(start, end);
    }

    @Override 
    public Object[] toArray()
    {
        return mItems.toArray();
    }

    @Override 
    public boolean addAll(int location, Collection<? extends PlistObject> collection)
    {
        return mItems.addAll(location, collection);
    }

    @Override 
    public ListIterator<PlistObject> listIterator(int location)
    {
        return mItems.listIterator(location);
    }

    @Override 
    public boolean remove(Object object)
    {
        return mItems.remove(object);
    }

    @Override 
    public Object[] toArray(Object[] array)
    {
        // When the given array has room, the elements are copied into it and the slot after the
        // last element is set to null; otherwise a new array of the same runtime type is
        // allocated.
        return mItems.toArray(array);
    }
}
