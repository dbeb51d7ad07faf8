/*
 * A titled text page that reads and writes its id, title, subtitle and body in the same order, so
 * writeTo's output can be read back by readFrom.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PageText extends BaseItem
{
    public int id = -1;
    public String title, subtitle, body;
    
    public int getKey() { return id; }
    
    public void readFrom(DataInputStream in) throws IOException
    {
        id = readInt(in);
        title = readString(in);
        subtitle = readString(in);
        body = readString(in);
    }
    
    public void writeTo(DataOutputStream out) throws IOException
    {
        writeInt(id,out);
        writeString(title,out);
        writeString(subtitle,out);
        writeString(body,out);
    }
}
