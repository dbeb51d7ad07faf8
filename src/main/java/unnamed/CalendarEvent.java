package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class CalendarEvent extends BaseItem {
    private String title;
    public CalendarDate primaryKey;
    public CalendarDate secondaryKey;
    public String label;
    public String extra;
    public String description;
    public int iconIndex;
    public int weight;
    public int entryCount;
    public ObjectList entries; //ObjectList of EventDate
    public CalendarDate filterKey = null;
    public int position;
    public boolean flatList;

    public CalendarEvent() {
    }

    //for reading specific properties only
    public CalendarEvent(CalendarDate key) {
        filterKey = key;
    }

    public void readFrom(DataInputStream ds)
        throws IOException {
        iconIndex = readInt(ds);
        position = readInt(ds);
        title = readString(ds);
        label = readString(ds);
        extra = readString(ds);
        description = readString(ds);
        weight = readInt(ds);
        flatList = readBoolean(ds);
        primaryKey = readCalendarDate(ds);
        secondaryKey = readCalendarDate(ds);
        entryCount = readInt(ds);

        if (filterKey == null) {
            entries = new ObjectList(entryCount);
        } else {
            entries = new ObjectList(1);
        }

        for (int i = 0; i < entryCount; i++) {
            EventDate cr = new EventDate();
            cr.readFrom(ds);

            //for reading specific entry
            if (filterKey == null) {
                entries.add(cr);
            } else if (cr.date.equals(filterKey)) {
                entries.add(cr);

                return;
            }
        }
    }

    public void writeTo(DataOutputStream ds) throws IOException {
    }

    public int getKey() {
        return iconIndex;
    }

    public String getLabelFor(CalendarDate popID) {
        String title1 = title;
        String title2 = null;
        EventDate attr = lookup(popID, true);

        if (attr != null) {
            title2 = attr.name;
        }

        if (title1 == null) {
            return title2;
        }

        if (title2 == null) {
            return title1;
        }

        return title1 + " - " + title2;
    }

    public EventDate findEntry(CalendarDate popID) {
        return lookup(popID, true);
    }

    private EventDate lookup(CalendarDate popID, boolean strict) {
        EventDate result = null;

        if (!flatList) {
            for (int i = 0; i < entries.size(); i++) {
                EventDate attr = (EventDate) entries.get(i);

                if (strict && attr.date.matches((Object) popID) ||
                        (!strict && attr.date.equals(popID))) {
                    result = attr;

                    break;
                }
            }
        } else {
            result = (EventDate) entries.get(0);
        }

        if ((strict) && (result == null)) {
            return lookup(popID, false);
        }

        return result;
    }

    public Image getIcon() {
        Image icon = null;

        try {
            icon = Image.createImage("/e" + iconIndex + ".png");
        } catch (IOException e) {
        }

        if (icon != null) {
            return icon;
        } else {
            return TextUtil.loadImage("/noImg.png");
        }
    }
}
