/*
 * Holds one audio clip record and moves it to and from a data stream through the BaseItem read and
 * write helpers, keyed by its id. The media type travels as a small integer code that setMimeType
 * turns into a MIME string and writeTo turns back.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class AudioClip extends BaseItem{
	public int id;
	public String url;
	public String mimeType;
	public String name = "No Name";
	public String durationText;
	public int venueId;
	
	public int getKey(){
		return id;
	}

	/**
	 * Codes 1, 2 and 3 map to amr, x-wav and mpeg3, and any other code falls back to amr, so a
	 * clip read with code 7 is later written back as 1.
	 */
	public void setMimeType(int sound){

		switch(sound){
		case 1: mimeType = "audio/amr";
				break;
	   
	    case 2: mimeType = "audio/x-wav";
				break;
		
		case 3: mimeType = "audio/mpeg3";			
				break;
		default: mimeType = "audio/amr";
		}
	}

    public void readFrom(DataInputStream in) throws IOException
    {
        // Fields are read in exactly the order writeTo writes them, since the stream carries no
        // field tags.
        id = readInt(in);
        setMimeType(readInt(in));
        venueId = readInt(in);
        durationText = readString(in);
        url = readString(in);
        name = readString(in);
    }

    public void writeTo(DataOutputStream out) throws IOException
    {
        writeInt(id, out);
        writeInt(mimeType.equals("audio/x-wav") ? 2 : (mimeType.equals("audio/mpeg3") ? 3 : 1), out);
        writeInt(venueId, out);
        writeString(durationText, out);
        writeString(url, out);
        writeString(name, out);

    }
	
}
