/*
 * Builds display text by interleaving fixed template pieces with values supplied by the caller.
 * format picks a template row by index and, if that row has an index map, reorders the values
 * through it. It then appends piece 0, value 0, piece 1, value 1 and so on, then any pieces left
 * over.
 */
package unnamed;

public final class Messages
{
    // The messages:
    public static final String textOne = null;
    public static final String textTwo = null;
    public static final String textThree = null;
    public static final String textFour = null;
	
	// -----------------------------------------------------------------------------------------------
	// The message templates:
    
	private final static short[][] indexMaps = new short[8][];
    /**
     * A row with n+1 pieces surrounds n values; for example, row 0 with values "2" and "5" gives
     * "" + "2" + "h " + "5" + "m ago", which is "2h 5m ago".
     */
    private final static String[][] templates = new String[8][];
	
    static
    {
        templates[0] = new String[] {"","h ","m ago"};
        templates[1] = new String[] {"Over "," venues found matching '","'. Please be more specific."};
        templates[2] = new String[] {"",
            " wants to meet you and checked in at ",
            " ",
            ""
        };
        templates[3] = new String[] {"",
            " checked in at ",
            " ",
            ""
        };
        
        templates[4] = new String[] {"Your mobile cannot send SMS messages, please authenticate OTA or contact Northbeam with the following information: ",", ",""};
        templates[5] = new String[] {"",
            " logged in ",
            ""
        };
        templates[6] = new String[] {"We hope you enjoy your full city guide for ",".  There are "," venues with the latest reviews on restaurants, bars & clubs, points of interest, shopping and more."};
        templates[7] = new String[] {"This demo contains just "," out of "," available venues in ","" };
    }
    
    public static final String format(int index, String[] text)
    {
        String[] temp;
        // When a map row exists, output slot i takes text[map[i]], so one value may be repeated or
        // skipped; otherwise the caller's array is used in its given order.
        short[] map = indexMaps[index];
        if (map!=null)
        {
            temp = new String[map.length];
            for (int i=0; i<temp.length; i++)
            {
                temp[i] = text[map[i]];
            }
        }
        else temp = text;
        // Generate string:
        String[] parts = templates[index];
        StringBuffer sb = new StringBuffer();
        int i;
        // The value count must not exceed the number of pieces, or parts[i] runs past the row.
        // Fewer values are allowed, and the loop below appends the remaining pieces.
        for (i=0; i<temp.length; i++)
        {
            sb.append(parts[i]).append(temp[i]);
        }
        while (i<parts.length)
        {
            sb.append(parts[i]);
            i++;
        }
        return sb.toString();
    }
}
