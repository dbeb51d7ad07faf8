package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

public class CategoryBucket extends BaseItem
{
	public int id;
    public ObjectList items;
    public Hashtable entries;  // Map of entries by id
	public int version;
	
	public int getKey() { return id; }
	
	public Area findItemById(int id)
    {
		for (int i=0; i<items.size(); i++)
        {
            Area area = (Area)items.get(i);
			if (area.key==id) return area;
		}
		return null;
	}
	
	public int[] getEntryIds()
    {
        // Extract the entries from this bucket:
        int[] ids = new int[entries.size()];
        int i=0;
        Enumeration elements = entries.elements();
        while (elements.hasMoreElements())
        {
            Item item = (Item)elements.nextElement();
            ids[i++]=item.id;
        }
      	return ids;
	}
    
    public void readFrom(DataInputStream in) throws IOException
    {
        id = readInt(in);
        int count = readInt(in);
        items = new ObjectList(count);
        for (int i=0; i<count; i++)
        {
            Area area = new Area();
            area.readFrom(in);
            items.add(area);
        }
        version = readInt(in);
        count = readInt(in);
        entries = new Hashtable(count);
        Item item;
        for (int i=0; i<count; i++)
        {
            item = new Item();
            item.readFrom(in);
            entries.put(new Integer(item.getKey()),item);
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
        return "Type not recognised ("+category+")";
    }
    
	public static Icon createNode(int category)
    {
		return new VenueTypeInfo(category);
	}
}
