/*
 * A listed venue with its scores, the subcategories it belongs to and its reviews, read from and
 * written to a byte stream. readFrom and writeTo handle the id and delegate the rest to
 * deserializeItem and serializeItem, which carry the remaining fields in one fixed order;
 * toListItem turns the venue into a list row.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** A venue as listed in a category bucket; Venue adds the full record. */
public class Item extends BaseItem {
	public static boolean debug = false;

	public int id;
	public String title;
	public String subtitle;
	public String address;
	public int categoryId;   // the city
	public int bucketId;     // the venue type (CategoryBucket)
	public int areaId;       // the district
	public int score;
	public int votes;
	public ObjectList reviewSet = new ObjectList();
	public Boolean enabled;
	public String extraLabel = "Price:";
	/**
	 * Starts empty, so belongsTo is false for every key until deserializeItem fills it.
	 */
	private int[] branches = new int[0];  // the bucket's subcategories this venue belongs to

	public int getKey() {
		return id;
	}

	public boolean isExtended() {
		return false;
	}

	/**
	 * Linear search of branches; true only when areaKey is one of the ids read with the venue.
	 */
	public boolean belongsTo(int areaKey) {
		for (int i = 0; i < branches.length; i++) {
			if (branches[i] == areaKey) return true;
		}
		return false;
	}

	public ListItem toListItem() {
		ListItem item = new ListItem(id);
		item.title = title;
		item.subtitle = subtitle;
		// The row's categoryId takes the venue type (bucketId), not the city.
		item.categoryId = bucketId;
		return item;
	}

	public void readFrom(DataInputStream in) throws IOException {
		id = readInt(in);
		deserializeItem(in);
	}

	public void writeTo(DataOutputStream out) throws IOException {
		writeInt(id, out);
		serializeItem(out);
	}

	public void deserializeItem(DataInputStream in) throws IOException {
		title = readString(in);
		subtitle = readString(in);
		address = readString(in);
		categoryId = readInt(in);
		bucketId = readInt(in);
		areaId = readInt(in);
		score = readInt(in);
		votes = readInt(in);
		// Branch ids and reviews are each preceded by their count; a stream with counts 2 and 0
		// holds two ints and then no reviews.
		branches = new int[readInt(in)];
		for (int i = 0; i < branches.length; i++) {
			branches[i] = readInt(in);
		}
		int numReviews = readInt(in);
		reviewSet = new ObjectList(numReviews);
		for (int i = 0; i < numReviews; i++) {
			ReviewRecord review = new ReviewRecord();
			review.readFrom(in);
			reviewSet.add(review);
		}
	}

	/**
	 * Must write exactly what deserializeItem reads, in the same order; a new field has to be
	 * added to both.
	 */
	public void serializeItem(DataOutputStream out) throws IOException {
		writeString(title, out);
		writeString(subtitle, out);
		writeString(address, out);
		writeInt(categoryId, out);
		writeInt(bucketId, out);
		writeInt(areaId, out);
		writeInt(score, out);
		writeInt(votes, out);
		writeInt(branches.length, out);
		for (int i = 0; i < branches.length; i++) {
			writeInt(branches[i], out);
		}
		writeInt(reviewSet.size(), out);
		for (int i = 0; i < reviewSet.size(); i++) {
			((ReviewRecord) reviewSet.get(i)).writeTo(out);
		}
	}
}
