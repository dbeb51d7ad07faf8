/*
 * Holds one category's data read from a binary stream: its id, its subcategories, a minimum venue
 * count and a table of venues keyed by each item's key. Static helpers map category numbers to
 * display names and icons.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class CategoryBucket extends BaseItem
{
	public int id;
    public ObjectList subcategories;
    public Hashtable venues;  // Map of entries by id
	public int minVenues;
	
	public int getKey() { return id; }
	
	/**
	 * Linear scan that returns the first subcategory whose key matches, or null when none does.
	 */
	public Subcategory findSubcategory(int id)
    {
		for (int i=0; i<subcategories.size(); i++)
        {
            Subcategory subcategory = (Subcategory)subcategories.get(i);
			if (subcategory.key==id) return subcategory;
		}
		return null;
	}
	
	/**
	 * The array is sized from the table, so venues must already be filled, as readFrom does. Ids
	 * come in the table's enumeration order, not in the order they were read.
	 */
	public int[] getEntryIds()
    {
        // Extract the entries from this bucket:
        int[] ids = new int[venues.size()];
        int i=0;
        Enumeration elements = venues.elements();
        while (elements.hasMoreElements())
        {
            Item item = (Item)elements.nextElement();
            ids[i++]=item.id;
        }
      	return ids;
	}
    
    /**
     * The stream must hold, in this order, the id, a subcategory count and that many
     * subcategories, minVenues, then a venue count and that many items.
     */
    public void readFrom(DataInputStream in) throws IOException
    {
        id = readInt(in);
        int count = readInt(in);
        subcategories = new ObjectList(count);
        for (int i=0; i<count; i++)
        {
            Subcategory subcategory = new Subcategory();
            subcategory.readFrom(in);
            subcategories.add(subcategory);
        }
        minVenues = readInt(in);
        count = readInt(in);
        venues = new Hashtable(count);
        Item item;
        for (int i=0; i<count; i++)
        {
            item = new Item();
            item.readFrom(in);
            // An item whose key is already present replaces the earlier one, so the table can end
            // up smaller than count.
            venues.put(new Integer(item.getKey()),item);
        }
    }
    
    public void writeTo(DataOutputStream out) throws IOException
    {
        // Unused
    }
	
	
    public static String categoryName(int category)
    {
        switch(category)
        {
            case 0:
                return "Restaurants";
            case 1:
                return "Bars & Clubs";
            case 2:
                return "Entertainment";
            case 3:
                return "Shopping";
            case 4:
                return "Points of Interest";
            case 5:
                return "Caf\u00e9s";
            case 7:
                return "Accommodation";
            case 8:
                return "Body & Mind";
            case 9:
                return "Calendar";
        }
        // Numbers without a case, such as 6, fall through to this text rather than failing.
        return "Type not recognised ("+category+")";
    }
    
	public static Icon categoryIcon(int category)
    {
		return new CategoryIcon(category);
	}
}
