/*
 * Venue record extending an Item with name, description, rating, eight labelled detail strings,
 * reviews and a list of navigation links. readFrom uses a leading version number to decide whether
 * item fields, venue fields or both follow, and writeTo always writes the version that carries
 * both, so serializeVenue and deserializeVenue must keep the same field order. load scans a
 * resource of such records for one id.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Venue extends Item {
    /**
     * Capacity of the details table, one slot per label.
     */
    private static int initialCapacity = 7;
    public boolean open = false;
    public boolean isNew = false;
    private boolean loaded = false;
    private String imageKey;
    public String name;
    public String description;
    public String rating;
    public ObjectList reviews;
    public String tipType;
    private Hashtable details;
    public LinkList navigator;

    public int getKey() {
        return id;
    }

    /**
     * reviews stays null until deserializeVenue fills it.
     */
    public Venue() {
        details = new Hashtable(initialCapacity);
    }

    /**
     * Copies the item's fields, then adds its review set in reverse order through addAllReviews.
     */
    public Venue(Item item) {
        id = item.id;
        reviewSet = item.reviewSet;
        score = item.score;
        votes = item.votes;
        title = item.title;
        subtitle = item.subtitle;
        categoryId = item.categoryId;
        address = item.address;
        reviews = new ObjectList();
        details = new Hashtable(initialCapacity);
        addAllReviews(item.reviewSet);
    }

    /**
     * An index at or beyond the end appends instead of inserting.
     */
    public void insertReview(int index, ReviewRecord cr) {
        if (reviews.size() <= index) {
            reviews.add(cr);
        } else {
            reviews.insert(index, cr);
        }
    }

    /**
     * Each review goes to the front, so [a, b, c] ends up as c, b, a ahead of any existing
     * reviews.
     */
    public void addAllReviews(ObjectList revSet) {
        if (revSet != null) {
            for (int i = 0; i < revSet.size(); i++) {
                insertReview(0, (ReviewRecord) revSet.get(i));
            }
        }
    }

    public ReviewRecord getReview(int ind) {
        return (ReviewRecord) reviews.get(ind);
    }

    public void setDetail(String key, String value) {
        details.put(key, value);
    }

    public String getDetail(String key) {
        return (String) details.get(key);
    }

    /**
     * These labels are both the details keys and the order of the eight detail strings in the
     * stream; changing any text or position breaks reading stored venues.
     */
    public String[] getDetailLabels() {
        String[] keys = new String[8];
        int i = 0;
        keys[i++] = "Street:";
        keys[i++] = "Zip:";
        keys[i++] = "Open:";
        keys[i++] = extraLabel;
        keys[i++] = "Train:";
        keys[i++] = "Bus";
        keys[i++] = "Phone:";
        keys[i++] = "Web:";

        return keys;
    }

    public boolean isExtended() {
        return true;
    }

    public void readFrom(DataInputStream ds)
        throws IOException {
        if (debug) {
            System.out.println("Venue.deserialize()");
        }

        // Version 2 carries only item fields, 3 only venue fields, and any other value both.
        int version = readInt(ds);
        id = readInt(ds);

        if (version != 3) {
            deserializeItem(ds);
        }

        if (version != 2) {
            deserializeVenue(ds);
        }
    }

    public void deserializeVenue(DataInputStream ds)
        throws IOException {
        if (debug) {
            System.out.println("Venue.deserializeVenue()");
        }

        imageKey = readString(ds);
        name = readString(ds);
        description = readString(ds);
        rating = readString(ds);
        details.clear();

        String[] keys = getDetailLabels();

        for (int i = 0; i < keys.length; i++) {
            String key = keys[i];
            String value = readString(ds);

            // Hashtable rejects null values, so absent details are left out of the table.
            if (value != null) {
                setDetail(key, value);
            }
        }

        tipType = readString(ds);

        int numReviews = readInt(ds);

        if (debug) {
            System.out.println("numReviews=" + numReviews);
        }

        reviews = new ObjectList(numReviews);

        for (int i = 0; i < numReviews; i++) {
            ReviewRecord cr = new ReviewRecord();
            cr.readFrom(ds);
            reviews.add(cr);
        }

        int numRecs = readInt(ds);
        if (debug) {
            System.out.println("numRecs=" + numRecs);
        }

        // Each link is two ints and a label, stored on a left-aligned LinkItem's command under
        // KEY_INDEX and KEY_CODE; with no links, navigator keeps its previous value.
        if (numRecs > 0) {
            navigator = new LinkList(numRecs);

            for (int i = 0; i < numRecs; i++) {
                int cat1 = readInt(ds);
                int cat2 = readInt(ds);
                Command2 spawn = Command2.create(106, readString(ds));
                spawn.put(Command2.KEY_INDEX, cat1);
                spawn.put(Command2.KEY_CODE, cat2);
                navigator.addItem(new LinkItem(spawn, Graphics.LEFT));
            }
        }
    }

    public void writeTo(DataOutputStream ds) throws IOException {
        if (debug) {
            System.out.println("Venue.serialize()");
        }

        // isExtended always returns true here, so version 1 is written and both parts follow,
        // matching what readFrom expects.
        if (isExtended()) {
            writeInt(1, ds);
        } else {
            writeInt(2, ds);
        }

        writeInt(id, ds);
        super.serializeItem(ds);

        if (isExtended()) {
            serializeVenue(ds);
        }
    }

    public void serializeVenue(DataOutputStream ds) throws IOException {
        if (debug) {
            System.out.println("Venue.serializeVenue()");
        }

        writeString(imageKey, ds);
        writeString(name, ds);
        writeString(description, ds);
        writeString(rating, ds);

        String[] keys = getDetailLabels();

        for (int i = 0; i < keys.length; i++) {
            writeString(getDetail(keys[i]), ds);
        }

        writeString(tipType, ds);

        writeInt(reviews.size(), ds);

        for (int i = 0; i < reviews.size(); i++) {
            ((ReviewRecord) reviews.get(i)).writeTo(ds);
        }

        // Writing zero for a missing navigator keeps the count field that deserializeVenue always
        // reads.
        if (navigator == null) {
            writeInt(0, ds);
        } else {
            writeInt(navigator.size(), ds);

            for (int i = 0; i < navigator.size(); i++) {
                LinkItem item = navigator.getItem(i);
                writeInt(item.data.getInt(Command2.KEY_INDEX), ds);
                writeInt(item.data.getInt(Command2.KEY_CODE), ds);
                writeString(item.data.label, ds);
            }
        }
    }

    /**
    * Load a venue from a resource file.
    * Create a venue with a specific venue id.
    * @param item creates new venue objects
    * @param path path to venue file to load
    * @param vid venue id that we want to load
    */
    static public Venue load(Item item, String path, int vid) {
        // Reads the record count, then builds and reads venues from item one by one until one has
        // id vid; null comes back when no record matches, and read errors are printed rather than
        // thrown.
        Venue venue = null;

        try {
            DataInputStream ds = new DataInputStream(item.getClass()
                                                         .getResourceAsStream(path));
            int numItems = ds.readInt();

            for (int i = 0; i < numItems; i++) {
                venue = new Venue(item);
                venue.readFrom(ds);

                if (venue.id == vid) {
                    break;
                } else {
                    venue = null;
                }
            }

            ds.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return venue;
    }

    /**
     * The "stored" and "avail" keys, and any image that fails to load, give the placeholder; other
     * keys are used as the resource path.
     */
    public Image getImage() {
        Image image = null;

        if (imageKey != null) {
            if (imageKey.equals("stored")) {
                image = TextUtil.loadImage("/noImg.png");
            } else if (imageKey.equals("avail")) {
                image = TextUtil.loadImage("/noImg.png");
            } else {
                image = TextUtil.loadImage(imageKey);
            }
        }

        if (image == null) {
            image = TextUtil.loadImage("/noImg.png");
        }

        return image;
    }

    /**
     * Maps known source codes to fixed phrases; any other code is shown as the source name, e.g.
     * "club" gives "A tip from club".
     */
    public String getTipText() {
        if (tipType == null) {
            return null;
        } else if (tipType.equals("vA")) {
            return "One you added";
        } else if (tipType.equals("fA")) {
            return "From your favourites";
        } else if (tipType.equals("rA")) {
            return "One you reviewed";
        } else if (tipType.equals("wA")) {
            return "From your watchlist";
        } else if (tipType.equals("mcm")) {
            return "A tip from urbanguide";
        } else {
            return "A tip from " + tipType + "";
        }
    }
}
