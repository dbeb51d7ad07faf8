/*
 * A keyed record of a name and an int value that reads and writes its three fields in the order
 * key, name, value; readFrom and writeTo must keep that order.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Subcategory extends BaseItem
{
	public int key;
	public String name;
	public int value;
	
	public int getKey()
	{
		return key;
	}
	
	public void readFrom(DataInputStream in) throws IOException
	{
		key = readInt(in);
		name = TextUtil.fixCurrency(readString(in));
		value = readInt(in);
	}
	
	public void writeTo(DataOutputStream out) throws IOException
	{
		writeInt(key, out);
		writeString(name, out);
		writeInt(value, out);
	}
}
