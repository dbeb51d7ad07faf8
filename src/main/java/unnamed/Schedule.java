/*
 * A list of schedule entries read from a stream, which can be narrowed to a set of categories.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Schedule extends BaseItem
{
    private ListModel entries;
    
    public void readFrom(DataInputStream in) throws IOException
    {
        int count = readInt(in);
        entries = new ListModel(count);
        ListItem entry;
        for (int i=0; i<count; i++)
        {
            entry = new ListItem();
            entry.id = readInt(in);
            entry.categoryId = readInt(in);
            entry.title = readString(in);
            // The subtitle is not in the stream; it is looked up from the entry's category id.
            entry.subtitle = CategoryNames.getCategoryName(entry.categoryId);
            entries.add(entry);            
        }
    }
    
    public void writeTo(DataOutputStream out) throws IOException
    {
        // Unused:
    }
    
	public int getKey()
    {
		return 0;
	}
 
	public ListModel filter(ObjectList selectedCategories)
    {
		// A null selection returns the stored list itself rather than a new one, so changes to it
		// alter this schedule.
		if (selectedCategories==null) return entries;
 
        ListModel filtered = new ListModel(this.entries.size());
        ListItem e;
 
        for(int i=0; i<entries.size(); i++)
        {
            e = entries.get(i);
            // An entry is kept when its category, e.g. 3 with 1 and 3 selected, is in the
            // selection. Kept entries stay in stored order.
            if (selectedCategories.contains(new Integer(e.categoryId))) filtered.add(e);
        }
		return filtered;
	}
}
