package unnamed;

public class ListModel
{
	public ObjectList items;
	public int current;
	public boolean modified = false;

	public ListModel()
	{
		initialize(0);
	}

	public ListModel(int count)
	{
		initialize(count);
	}

	public void initialize(int count)
	{
		// Selection starts at 0 even for an empty list, where no item is there yet.
		current = 0;
		if (count > 0)
		{
			items = new ObjectList(count);
		}
		else
		{
			items = new ObjectList();
		}
	}

	public int size()
	{
		return items.size();
	}

	public int nextIndex()
	{
		return nextIndexOf(current);
	}

	/**
	 * Wraps around: the last index goes back to 0.
	 */
	public int nextIndexOf(int index)
	{
		if (index < items.size() - 1)
		{
			return index + 1;
		}
		else
		{
			return 0;
		}
	}

	public int previousIndex()
	{
		return previousIndexOf(current);
	}

	/**
	 * Wraps the other way; on an empty list this gives -1, which ItemList.onKey avoids by checking
	 * size first.
	 */
	public int previousIndexOf(int index)
	{
		if (index > 0)
		{
			return index - 1;
		}
		else
		{
			return items.size() - 1;
		}
	}

	public ListItem get(int index)
	{
		return (ListItem) items.get(index);
	}

	public ListItem getSelected()
	{
		return get(current);
	}

	/**
	 * Any index at or past the end appends, so the list never has gaps.
	 */
	public void insert(int index, ListItem item)
	{
		if (items.size() <= index)
		{
			items.add(item);
		}
		else
		{
			items.insert(index, item);
		}
	}

	public void add(ListItem item)
	{
		items.add(item);
	}

	/**
	 * The first item with that id wins; with no match, current is left unchanged.
	 */
	public boolean select(int id)
	{
		for (int i = 0; i < items.size(); i++)
		{
			if (get(i).id == id)
			{
				current = i;
				return true;
			}
		}
		return false;
	}

	/**
	 * One-based for display: current 2 of 5 items gives "3/5".
	 */
	public String positionText()
	{
		return "" + (current + 1) + "/" + items.size();
	}

	public ListItem[] toArray()
	{
		ListItem[] array = new ListItem[items.size()];
		for (int i = 0; i < items.size(); i++)
		{
			array[i] = (ListItem) items.get(i);
		}
		return array;
	}

	/**
	 * Stable: items equal by compareTo keep their order, because insertion and merge steps both
	 * keep the left item on ties.
	 */
	public void sort()
	{
		ListItem[] sortedArray = sorted(toArray());
		items.clear();
		for (int i = 0; i < sortedArray.length; i++)
		{
			items.add(sortedArray[i]);
		}
		sortedArray = null;
	}

	/**
	 * Copies the items into a scratch array, then merge-sorts the given
	 * array in place and returns it.
	 * @param source
	 */

	public ListItem[] sorted(ListItem[] source)
	{
        // mergeSort needs both arrays to start with the same items in the same order; it sorts
        // into source and uses destination as scratch.
        ListItem[] destination = new ListItem[source.length];
        for (int i = 0; i < source.length; i++)
		{
			destination[i] = source[i];
			destination[i].title = source[i].title;
			destination[i].subtitle = source[i].subtitle;
			destination[i].priority = source[i].priority;
			destination[i].extra = source[i].extra;
			destination[i].icon = source[i].icon;
			destination[i].color = source[i].color;
			destination[i].weight = source[i].weight;
		}
        mergeSort(destination, source, 0, source.length, 0);
		return source;
	}

	/**
	 * Src is the source array that starts at index 0 Dest is the (possibly
	 * larger) array destination with a possible offset low is the index in dest
	 * to start sorting high is the end index in dest to end sorting off is the
	 * offset to generate corresponding low, high in src
	 */

	private static void mergeSort(ListItem src[], ListItem dest[], int low, int high, int off)
	{
		// Runs of fewer than 7 items are insertion-sorted directly in dest.
		int length = high - low;

		// Insertion sort on smallest arrays
		if (length < 7)
		{
			for (int i = low; i < high; i++)
				for (int j = i; j > low && dest[j - 1].compareTo(dest[j]) > 0; j--)
					swap(dest, j, j - 1);
			return;
		}

		// Recursively sort halves of dest into src
		int destLow = low;
		int destHigh = high;
		low += off;
		high += off;
		int mid = (low + high) >> 1;
		// The arrays swap roles at each level: halves are sorted into src, then merged back into
		// dest.
		mergeSort(dest, src, low, mid, -off);
		mergeSort(dest, src, mid, high, -off);

		// If list is already sorted, just copy from src to dest. This is an
		// optimization that results in faster sorts for nearly ordered lists.
		if (src[mid - 1].compareTo(src[mid]) <= 0)
		{
			System.arraycopy(src, low, dest, destLow, length);
			return;
		}

		// Merge sorted halves (now in src) into dest
		for (int i = destLow, p = low, q = mid; i < destHigh; i++)
		{
			// Ties take from the left half, which keeps the sort stable.
			if (q >= high || p < mid && src[p].compareTo(src[q]) <= 0)
				dest[i] = src[p++];
			else
				dest[i] = src[q++];
		}
	}

	/**
	 * Swaps two elements of the array.
	 * 
	 * @param x
	 * @param a
	 * @param b
	 */
	private static void swap(Object[] x, int a, int b)
	{
		Object t = x[a];
		x[a] = x[b];
		x[b] = t;
	}
}
