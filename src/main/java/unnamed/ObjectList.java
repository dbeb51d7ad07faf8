/*
 * Wraps Vector's element methods under shorter list-style names. Each method delegates directly,
 * so ordering, index checks and locking come from Vector.
 */
package unnamed;

import java.util.Vector;

/** The list used throughout the guide: a Vector with short names. */
public class ObjectList extends Vector {

	public ObjectList() {
		super();
	}

	public ObjectList(int capacity) {
		super(capacity);
	}

	/**
	 * Always returns true, because appending to a Vector is never refused.
	 */
	public boolean add(Object item) {
		addElement(item);
		return true;
	}

	public void append(Object item) {
		addElement(item);
	}

	public Object get(int index) {
		return elementAt(index);
	}

	public void insert(int index, Object item) {
		insertElementAt(item, index);
	}

	public Object remove(int index) {
		Object item = elementAt(index);
		removeElementAt(index);
		return item;
	}

	public void clear() {
		removeAllElements();
	}

	/**
	 * Appends the other list's elements in order, sharing the same objects rather than copying
	 * them.
	 */
	public void addAll(ObjectList other) {
		for (int i = 0; i < other.size(); i++) {
			addElement(other.elementAt(i));
		}
	}
}
