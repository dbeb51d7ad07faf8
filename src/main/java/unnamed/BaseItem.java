/*
 * Base type for records stored as binary data through DataOutputStream and DataInputStream:
 * subclasses implement writeTo, readFrom and getKey using the static helpers here, which echo each
 * value to standard output while debugEnabled is set. The loaders open a classpath resource
 * relative to the given class and create each record through newInstance, so that class needs an
 * accessible no-argument constructor. They fill a single record, an ObjectList or a Hashtable.
 * Exceptions while reading are caught and printed, and the static loaders then return null or an
 * empty collection instead of throwing.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

public abstract class BaseItem
{
	public int position = -1;
	public int count = 0;
	
	public static boolean debugEnabled = false;

	public abstract void writeTo(DataOutputStream out) throws IOException;

	public abstract void readFrom(DataInputStream in) throws IOException;

	public abstract int getKey();

	public static int readInt(DataInputStream in) throws IOException
	{
		int value = in.readInt();
		if (debugEnabled)
		{
			System.out.println("readInt()=" + value);
		}
		return value;
	}

	/**
	 * An empty UTF string stands for no date: writeDateString writes "" for null, and this reads
	 * it back as null. Any other text goes to the CalendarDate String constructor.
	 */
	public static CalendarDate readDateString(DataInputStream in) throws IOException 
	{
		String dateString = in.readUTF(); 
		if (dateString.equals("")) return null; else return new CalendarDate(dateString);
	}
	/**
	 * Counterpart of writeDate: the stored 0 for null, and any other millisecond value not above
	 * 0, comes back as null.
	 */
	public static CalendarDate readCalendarDate(DataInputStream in) throws IOException
	{
		long value = in.readLong();
		CalendarDate date = null;
		if (value > 0)
		{
			date = new CalendarDate(value);
		}
		if (debugEnabled)
		{
			System.out.println("readDate(" + value + ")=" + date);
		}
		return date;
	}

	public static String readString(DataInputStream in) throws IOException
	{
		String value = in.readUTF();
		if (debugEnabled)
		{
			System.out.println("readString()=" + value);
		}
		// Pairs with writeString, which stores null as "", so both null and "" read back as null.
		if (!value.equals(""))
		{
			return value;
		}
		else
		{
			return null;
		}
	}

	public static boolean readBoolean(DataInputStream in) throws IOException
	{
		boolean value = in.readBoolean();
		if (debugEnabled)
		{
			System.out.println("readBool()=" + value);
		}
		return value;
	}

	public static void writeInt(int value, DataOutputStream out)
			throws IOException
	{
		if (debugEnabled)
		{
			System.out.println("write(int)=" + value);
		}
		out.writeInt(value);
	}

	public static void writeDate(CalendarDate value, DataOutputStream out)
			throws IOException
	{
		if (debugEnabled)
		{
			System.out.println("write(Date)=" + value);
		}
		// 0 is the null marker that readCalendarDate checks for.
		if (value == null)
		{
			out.writeLong(0);
		}
		else
		{
			out.writeLong(value.toMillis());
		}
	}

	public static void writeDateString(CalendarDate value, DataOutputStream out) throws IOException 
	{
		if (debugEnabled)
		{
			System.out.println("write(Date)=" + value);
		}
		if (value == null) out.writeUTF(""); else out.writeUTF(value.toDateString());
	}
	public static void writeString(String value, DataOutputStream out)
			throws IOException
	{
		if (debugEnabled)
		{
			System.out.println("write(String)=" + value);
		}
		if (value == null)
		{
			out.writeUTF("");
		}
		else
		{
			out.writeUTF(value);
		}
	}

	public static void writeBoolean(boolean value, DataOutputStream out)
			throws IOException
	{
		if (debugEnabled)
		{
			System.out.println("write(boolean)=" + value);
		}
		out.writeBoolean(value);
	}

	/**
	 * Returns null when the resource is missing or anything fails; otherwise the new instance
	 * reads itself from the stream, which is closed afterwards.
	 */
	public static BaseItem load(Class cls, String fileName)
	{
		try
		{
			InputStream is = cls.getResourceAsStream(fileName);
			if (is == null) return null;
			DataInputStream in = new DataInputStream(is);
			BaseItem item = (BaseItem) cls.newInstance();
			item.readFrom(in);
			in.close();
			return item;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public void load(String fileName)
	{
		try
		{
			Class cls = this.getClass();
			DataInputStream in = new DataInputStream(cls
					.getResourceAsStream(fileName));
			BaseItem item = (BaseItem) cls.newInstance();
			this.readFrom(in);
			in.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Returns null only when the resource is missing; read errors give an empty list instead.
	 */
	public static ObjectList loadList(Class cls, String fileName)
	{
		if (debugEnabled)
		{
			System.out.println("readList(" + fileName + ")");
		}
		InputStream is = cls.getResourceAsStream(fileName);
		if (is == null) return null;
		DataInputStream in = new DataInputStream(is);
		return readList(cls, in);
	}

	/**
	 * Expects an int count n followed by n records; e.g. a count of 3 creates three instances and
	 * calls readFrom on each in turn. The stream is closed on success, so callers must not read
	 * from it afterwards. If any record fails, the partly filled list is dropped and an empty one
	 * is returned.
	 */
	public static ObjectList readList(Class cls, DataInputStream in)
	{
		try
		{
			int num = in.readInt();
			if (debugEnabled)
			{
				System.out.println("readList(" + cls.getName() + ") num=" + num);
			}
			ObjectList list = new ObjectList(num);
			for (int i = 0; i < num; i++)
			{
				BaseItem item = (BaseItem) cls.newInstance();
				item.readFrom(in);
				list.add(item);
			}
			in.close();
			return list;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new ObjectList(0);
		}
	}

	public static Hashtable loadTable(Class cls, String fileName)
	{
		if (debugEnabled)
		{
			System.out.println("readHash(" + fileName + ")");
		}
		DataInputStream in = new DataInputStream(cls
				.getResourceAsStream(fileName));
		return readTable(cls, in);
	}

	/**
	 * Same layout as readList, but each record is stored under Integer(getKey()). When two records
	 * share a key, Hashtable.put keeps the later one, so the table can hold fewer than num
	 * entries.
	 */
	public static Hashtable readTable(Class cls, DataInputStream in)
	{
		try
		{
			int num = in.readInt();
			if (debugEnabled)
			{
				System.out.println("readHash(" + cls.getName() + ") num=" + num);
			}
			Hashtable hash = new Hashtable(num);
			for (int i = 0; i < num; i++)
			{
				BaseItem item = (BaseItem) cls.newInstance();
				item.readFrom(in);
				hash.put(new Integer(item.getKey()), item);
			}
			in.close();
			return hash;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return new Hashtable(0);
		}
	}
}
