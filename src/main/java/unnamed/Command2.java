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
    
	public int variant;
	
	public int code;
	public String text;
	public boolean silent;
	public boolean sent = false;
    public Hashtable params;
    
    public Command2(int code, String text,boolean silent,int variant)
    {
		this.code = code;
		this.text = text;
		this.silent = silent;
		this.variant = variant;
        this.params = new Hashtable();
	}
    
    public static Command2 create(int params)
    {
        return new Command2(params, null, false,0);
    }
    public static Command2 create(int params, String text)
    {
        return new Command2(params, text, false,0);
    }
    
    public Command2 setParam(Integer paramKey, Object value)
    {
        params.put(paramKey, value);
        return this;
    }
    public Command2 setIntParam(Integer paramKey, int i)
    {
        params.put(paramKey, new Integer(i));
        return this;
    }
    
    public int getIntParam(Integer paramKey)
    {
        Integer i = (Integer)params.get(paramKey);
        if(i!=null)return i.intValue();
        else return -1;
    }
    
    public boolean isFlagSet()
    {
        Integer i = (Integer)params.get(paramKeyFlag);
        if(i!=null)return (i.intValue()==1);
        else return false;
    }
    public Object getParam(Integer key)
    {
        return params.get(key);
    }
    
    public void copyParamsFrom(Command2 c)
    {
        Enumeration keys = c.params.keys();
        while(keys.hasMoreElements())
        {
            Object k =  keys.nextElement();
            params.put(k,c.params.get(k));
        }
        
    }
    public boolean equals(Object o)
    {
        Command2 c = (Command2)o;
        if(this.code!=c.code) return false;
        Enumeration keys = this.params.keys();
        Integer k;
        Object value;
        while(keys.hasMoreElements())
        {
            k = (Integer)keys.nextElement();
            value =  this.params.get(k);
            if(c.getParam(k)==null)return false;
            if(!c.getParam(k).equals(value)) return false;
        }
        
        return true;
    }
}
