/*
 * A command sent to the app: an integer code plus a table of parameters under small Integer keys,
 * filled by chained put calls. Several named keys share one slot, so a command carries one value
 * per slot. Equality compares the code and the whole parameter table.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;

public class Command2
{
    public static final Integer paramKey2 = new Integer(2);
    public static final Integer paramKey3 = new Integer(3);
    public static final Integer paramKey4 = new Integer(4);
    public static final Integer paramKey5 = new Integer(5);
    public static final Integer paramKey6 = new Integer(6);
    public static final Integer paramKey7 = new Integer(7);
    public static final Integer paramKey8 = new Integer(8);
    public static final Integer paramKey9 = new Integer(9);
    public static final Integer paramKey10 = new Integer(10);
    public static final Integer paramKeyFlag = new Integer(11);
    public static final Integer paramKeyText = new Integer(12);
    public static final Integer paramKey13 = new Integer(13);

    // parameter slots, under the names that the screens use
    public static final Integer KEY_ID = paramKey2, KEY_INDEX = paramKey2;
    /**
     * Every name here is slot 3, so putting KEY_TYPE and then KEY_VALUE leaves only the second
     * value.
     */
    public static final Integer KEY_CODE = paramKey3, KEY_TYPE = paramKey3, KEY_ARG = paramKey3, KEY_OTHER_ID = paramKey3, KEY_VALUE = paramKey3;
    public static final Integer KEY_DATE = paramKey4;
    public static final Integer KEY_SELECTION = paramKey5;
    public static final Integer KEY_SUBCATEGORY = paramKey6;
    public static final Integer KEY_DISTRICT = paramKey7;
    public static final Integer KEY_DATA = paramKey8, KEY_MAP_ADDRESS = paramKey8;
    public static final Integer KEY_MAP_DESCRIPTION = paramKey9;
    public static final Integer KEY_TEXT = paramKey10;
    public static final Integer KEY_FLAG = paramKeyFlag;
    public static final Integer KEY_MESSAGE = paramKeyText;
    
	public int direction;
	public int itemId;
	public boolean repaint = true;
	public boolean closeFirst;
	public boolean prompt;
	
	public int code;
	public String label;
	public boolean silent;
	public boolean sent = false;
    public Hashtable params;
    
    public Command2(int code, String label,boolean silent,int direction)
    {
		this.code = code;
		this.label = label;
		this.silent = silent;
		this.direction = direction;
        this.params = new Hashtable();
	}
    
    /**
     * The argument becomes the command code. The label stays null, silent stays false and
     * direction is 0.
     */
    public static Command2 create(int params)
    {
        return new Command2(params, null, false,0);
    }
    public static Command2 create(int params, String text)
    {
        return new Command2(params, text, false,0);
    }
    
    /**
     * Returns this so calls can chain, e.g. create(56).put(KEY_INDEX, id). A second put to the
     * same slot overwrites the first.
     */
    public Command2 put(Integer paramKey, Object value)
    {
        params.put(paramKey, value);
        return this;
    }
    public Command2 put(Integer paramKey, int i)
    {
        params.put(paramKey, new Integer(i));
        return this;
    }
    
    /**
     * Gives -1 when the slot is empty, so a stored -1 cannot be told apart from a missing value. A
     * non-Integer value in the slot throws ClassCastException.
     */
    public int getInt(Integer paramKey)
    {
        Integer i = (Integer)params.get(paramKey);
        if(i!=null)return i.intValue();
        else return -1;
    }
    
    /**
     * True only when the flag slot holds the Integer 1. An empty slot or any other value gives
     * false.
     */
    public boolean isConfirmed()
    {
        Integer i = (Integer)params.get(paramKeyFlag);
        if(i!=null)return (i.intValue()==1);
        else return false;
    }
    public Object getObject(Integer key)
    {
        return params.get(key);
    }
    
    /**
     * Copies every parameter of c into this command, overwriting values in shared slots. The code,
     * label and other fields stay as they were.
     */
    public void chain(Command2 c)
    {
        Enumeration keys = c.params.keys();
        while(keys.hasMoreElements())
        {
            Object k =  keys.nextElement();
            params.put(k,c.params.get(k));
        }
        
    }
    /**
     * Equal sizes, plus every key of this found in c with an equal value, mean both tables hold
     * the same pairs. A Hashtable holds no null values, so a null lookup means the key is absent.
     */
    public boolean equals(Object o)
    {
        if(!(o instanceof Command2)) return false;
        Command2 c = (Command2)o;
        if(this.code!=c.code || this.params.size()!=c.params.size()) return false;
        Enumeration keys = this.params.keys();
        Integer k;
        Object value;
        while(keys.hasMoreElements())
        {
            k = (Integer)keys.nextElement();
            value =  this.params.get(k);
            if(c.getObject(k)==null)return false;
            if(!c.getObject(k).equals(value)) return false;
        }
        
        return true;
    }

    /**
     * Uses only the code, which keeps it consistent with equals, since equal commands share their
     * code.
     */
    public int hashCode()
    {
        return code;
    }
}
