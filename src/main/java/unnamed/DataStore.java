/*
 * Persists BaseItem objects in MIDP record stores, one store per class, all names starting with
 * this store's prefix. Each record holds one item's writeTo bytes; save replaces the record whose
 * decoded key matches or else adds one, and load rebuilds items through read with the class's
 * no-argument constructor. Failures are printed and swallowed, so load may return a partial or
 * empty list.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Hashtable;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

/** The guide's own records in the MIDP record store: one store a class,
 * each record one item written by its writeTo, kept once per getKey(). */
public class DataStore {
	private String name;

	public DataStore(String name) {
		this.name = name;
	}

	/**
	 * Prefix, dash, then the class name without its package: prefix "guide" and unnamed.Category
	 * give "guide-Category". MIDP limits store names to 32 characters, so longer names are cut to
	 * that length.
	 */
	private String storeName(Class cls) {
		String className = cls.getName();
		String storeName = name + "-" + className.substring(className.lastIndexOf('.') + 1);
		return storeName.length() > 32 ? storeName.substring(0, 32) : storeName;
	}

	/**
	 * listRecordStores returns null when the MIDlet has no stores, hence the null check in the
	 * loop condition.
	 */
	public boolean contains(Class cls) {
		String[] stores = RecordStore.listRecordStores();
		for (int i = 0; stores != null && i < stores.length; i++) {
			if (stores[i].equals(storeName(cls)))
				return true;
		}
		return false;
	}

	public ObjectList load(Class cls) {
		ObjectList list = new ObjectList();
		if (!contains(cls))
			return list;
		RecordStore rs = null;
		try {
			// Opened without create; contains() has just checked that the store exists.
			rs = RecordStore.openRecordStore(storeName(cls), false);
			RecordEnumeration records = rs.enumerateRecords(null, null, false);
			while (records.hasNextElement()) {
				list.add(read(cls, records.nextRecord()));
			}
			records.destroy();
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			if (rs != null) try { rs.closeRecordStore(); } catch (Exception ignore) {}
		}
		return list;
	}

	public Hashtable loadTable(Class cls) {
		ObjectList list = load(cls);
		// Items sharing a key collapse to one entry, the one enumerated last.
		Hashtable table = new Hashtable(list.size() + 1);
		for (int i = 0; i < list.size(); i++) {
			BaseItem item = (BaseItem) list.get(i);
			table.put(new Integer(item.getKey()), item);
		}
		return table;
	}

	/**
	 * Reads every stored review and keeps those whose venueId matches; a venue with none gives an
	 * empty list.
	 */
	public ObjectList loadReviews(int venueId) {
		ObjectList all = load(new ReviewRecord().getClass());
		ObjectList reviews = new ObjectList();
		for (int i = 0; i < all.size(); i++) {
			ReviewRecord review = (ReviewRecord) all.get(i);
			if (review.venueId == venueId)
				reviews.add(review);
		}
		return reviews;
	}

	public void save(BaseItem item) {
		RecordStore rs = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			item.writeTo(out);
			out.close();
			byte[] data = bytes.toByteArray();

			rs = RecordStore.openRecordStore(storeName(item.getClass()), true);
			int recordId = -1;
			RecordEnumeration records = rs.enumerateRecords(null, null, false);
			// Finds the existing record by decoding each one and comparing keys; the scan stops at
			// the first match, so save costs one decode per record before it.
			while (records.hasNextElement() && recordId == -1) {
				int id = records.nextRecordId();
				if (read(item.getClass(), rs.getRecord(id)).getKey() == item.getKey())
					recordId = id;
			}
			records.destroy();
			if (recordId == -1)
				rs.addRecord(data, 0, data.length);
			else
				rs.setRecord(recordId, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
			if (rs != null) try { rs.closeRecordStore(); } catch (Exception ignore) {}
		}
	}

	private BaseItem read(Class cls, byte[] data) throws Exception {
		BaseItem item = (BaseItem) cls.newInstance();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
		item.readFrom(in);
		in.close();
		return item;
	}
}
