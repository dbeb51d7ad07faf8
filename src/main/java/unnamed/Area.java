package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Area extends BaseItem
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
		key = readInt2(in);
		name = TextUtil.fixCurrency(readString2(in));
		value = readInt2(in);
	}
	
	public void writeTo(DataOutputStream out) throws IOException
	{
		writeInt(key, out);
		writeString(name, out);
		writeInt(value, out);
	}
}
