/*
 * Holds a calendar event read from a stream, with dates, contact strings and a list of EventDate
 * entries tied to dates. getLabelFor and findEntry pick an entry by date through lookup, and
 * getIcon loads a per-id image with a placeholder fallback.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public class CalendarEvent extends BaseItem {
    private String title;
    public CalendarDate firstDate;
    public CalendarDate lastDate;
    public String label;
    public String phone;
    public String website;
    public int id;
    public int weight;
    public int entryCount;
    public ObjectList entries; //ObjectList of EventDate
    /**
     * When set, readFrom keeps only the entry whose date equals this key.
     */
    public CalendarDate onlyDate = null;
    public int position;
    public boolean flatList;

    public CalendarEvent() {
    }

    //for reading specific properties only
    public CalendarEvent(CalendarDate key) {
        onlyDate = key;
    }

    /**
     * The read order here is the stream format; reordering any read shifts every later field.
     */
    public void readFrom(DataInputStream ds)
        throws IOException {
        id = readInt(ds);
        position = readInt(ds);
        title = readString(ds);
        label = readString(ds);
        phone = readString(ds);
        website = readString(ds);
        weight = readInt(ds);
        flatList = readBoolean(ds);
        firstDate = readCalendarDate(ds);
        lastDate = readCalendarDate(ds);
        entryCount = readInt(ds);

        if (onlyDate == null) {
            entries = new ObjectList(entryCount);
        } else {
            entries = new ObjectList(1);
        }

        for (int i = 0; i < entryCount; i++) {
            EventDate cr = new EventDate();
            cr.readFrom(ds);

            //for reading specific entry
            if (onlyDate == null) {
                entries.add(cr);
            } else if (cr.date.equals(onlyDate)) {
                entries.add(cr);

                // Stops at the wanted entry, leaving this event's remaining entries unread in the
                // stream; if none matches, entries stays empty.
                return;
            }
        }
    }

    public void writeTo(DataOutputStream ds) throws IOException {
    }

    public int getKey() {
        return id;
    }

    /**
     * Joins the event title and the entry name for the date, e.g. "Fair" and "Day 2" give "Fair -
     * Day 2"; either one alone is returned as is, and null when both are missing.
     */
    public String getLabelFor(CalendarDate date) {
        String title1 = title;
        String title2 = null;
        EventDate attr = lookup(date, true);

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

    public EventDate findEntry(CalendarDate date) {
        return lookup(date, true);
    }

    /**
     * The strict pass tests dates with matches; if it finds nothing it retries once with exact
     * equals, and that second pass never recurses. A flat list ignores the date and takes the
     * first entry.
     */
    private EventDate lookup(CalendarDate date, boolean strict) {
        EventDate result = null;

        if (!flatList) {
            for (int i = 0; i < entries.size(); i++) {
                EventDate attr = (EventDate) entries.get(i);

                if (strict && attr.date.matches(date) ||
                        (!strict && attr.date.equals(date))) {
                    result = attr;

                    break;
                }
            }
        } else {
            result = (EventDate) entries.get(0);
        }

        if ((strict) && (result == null)) {
            return lookup(date, false);
        }

        return result;
    }

    public Image getIcon() {
        Image icon = null;

        try {
            // An id of 42 loads the resource "/e42.png"; a missing resource falls through to the
            // placeholder.
            icon = Image.createImage("/e" + id + ".png");
        } catch (IOException e) {
        }

        if (icon != null) {
            return icon;
        } else {
            return TextUtil.loadImage("/noImg.png");
        }
    }
}
