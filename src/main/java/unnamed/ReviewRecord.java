/*
 * Holds one venue review and serialises it to and from a data stream with the BaseItem helpers,
 * keyed by its id. getText builds a display line from the title and the quoted body.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ReviewRecord extends BaseItem {


    public int id;
    public int venueId;
    public int rating;
    public String title;
    public String body;
    public boolean visible = false;
    public String author;
    public int getKey(){
    	return id;
    }
    public String getText(){
    	return title+": \""+TextUtil.fixCurrency(body)+"\"";
    }

    public void writeTo(DataOutputStream out) throws IOException
    {
        writeInt(id, out);
        writeInt(venueId, out);
        writeInt(rating, out);
        writeString(title, out);
        writeString(body, out);
        writeString(author, out);
    }


    public void readFrom(DataInputStream in) throws IOException
    {
    	// Fields are read in the same order writeTo writes them. visible is not in the stream, so
    	// it keeps its false default after reading.
    	id = readInt(in);
        venueId = readInt(in);
        rating = readInt(in);
        title = readString(in);
        body = readString(in);
        author = readString(in);
    
    }
    
}
