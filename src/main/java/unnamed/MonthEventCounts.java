/*
 * Holds integer pairs grouped by integer key, read from a stream, and sums them per key. readFrom
 * reads an entry count, then for each entry a key, a pair count and that many pairs, and replaces
 * the table. computeTotals needs readFrom first, since the table is null until then.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class MonthEventCounts extends BaseItem {
	public CalendarDate month;
	
	private Hashtable entries;  // IntPair[] by Integer
	
	public void readFrom(DataInputStream in) throws IOException {
		final int size = readInt(in);
		// A repeated key in the stream overwrites the earlier entry's pairs.
		entries = new Hashtable(size);
		
		for(int i = 0; i < size; ++i) {
			final int key = readInt(in);
			final int len = readInt(in);
			
			final IntPair[] pairs = new IntPair[len];
			for(int j = 0; j < len; ++j)
				pairs[j] = new IntPair(readInt(in), readInt(in));

			entries.put(new Integer(key), pairs);
		}
	}
	
	public void writeTo(DataOutputStream out) throws IOException {
	}
	
	public int getKey() {
		return 0;
	}
	
	public Hashtable computeTotals(ObjectList categories) {
		final Hashtable totals = new Hashtable(entries.size());
		
		final Enumeration e = entries.keys();
		while(e.hasMoreElements()) {
			final Integer key = (Integer) e.nextElement();
			final IntPair[] pairs = (IntPair[]) entries.get(key);
			totals.put(key, new Integer(sumWeights(categories, pairs)));
		}
		
		return totals;
	}
	
	private int sumWeights(ObjectList categories, IntPair[] pairs) {
		int sum = 0;
		for(int i = 0; i < pairs.length; ++i) {
			final IntPair p = pairs[i];
			// With a null list every pair counts; otherwise only pairs whose first value is listed
			// add their second, so pairs (1,3),(2,4) with list [1] sum to 3.
			if(categories != null && !categories.contains(new Integer(p.first)))
				continue;  // skip categories not in the list
			
			sum += p.second;
		}
		
		return sum;
	}
}
