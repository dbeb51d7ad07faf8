/*
 * Static text and resource helpers: truncation with an ellipsis at a word boundary, null-tolerant
 * conversion and comparison, substring replacement, image loading that returns null on failure,
 * and lookup tables for rating criteria and row heights by screen width.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * This class contains text manipulation functions.
 */
public class TextUtil {
    public static String truncate(String text, int length) {
        return truncateAtChar(text, length, true);
    }

    public static String truncateAtChar(String text, int length, boolean tryChopAtSpace) {
        return truncateAt(text, length, tryChopAtSpace, ' ');
    }

    /**
     * Cuts text to at most length characters ending in "...", preferring to cut at the last
     * desiredChar: "hello world foo" with length 10 keeps "hello w", cuts at the space and returns
     * "hello...". Null or short enough text comes back unchanged.
     */
    public static String truncateAt(String text, int length,
        boolean tryChopAtDesiredChar, char desiredChar) {
        if (text == null) {
            return null;
        }

        if (text.length() <= length) {
            return text;
        }

        String ellipsis = "...";
        int ellipsisLength = ellipsis.length();

        // Below three characters no ellipsis fits, so the text is cut at a word instead.
        if (length < ellipsisLength) {
            return truncateToWord(text, length);
        }

        String choppedText = null;

        try {
            choppedText = text.substring(0, length - ellipsisLength);
        } catch (IndexOutOfBoundsException iobe) {
            return text;
        } catch (NullPointerException npe) {
            return ellipsis;
        }

        if (tryChopAtDesiredChar) {
            try {
                choppedText = choppedText.substring(0,
                        choppedText.lastIndexOf(desiredChar));
            } catch (IndexOutOfBoundsException iobe) {
                // lastIndexOf returns -1 when the character is absent, which makes substring
                // throw; the retry then cuts at the plain length.
                return truncateAt(text, length, false, desiredChar);
            }
        }

        return choppedText + ellipsis;
    }

    /**
     * Cuts to length characters, then back to the last space if there is one: "hello world" with
     * length 8 gives "hello w" and then "hello"; with no space the hard cut stays.
     */
    public static String truncateToWord(String text, int length) {
        if (length > text.length()) {
            return text;
        }

        String chopped = text.substring(0, length);

        int lastSpace = chopped.lastIndexOf(' ');
        if (lastSpace > -1) {
            chopped = chopped.substring(0, lastSpace);
        }

        return chopped;
    }

    /**
     * position must be a valid index, or the array store throws.
     */
    public static String replaceCharAt(String text, char newChar, int position) {
        char[] chars = text.toCharArray();
        chars[position] = newChar;
        return new String(chars);
    }

    public static String toStringOrEmpty(Object obj) {
        return toStringOr(obj, "");
    }

    /**
     * A null object, or a String whose trimmed text is "null", yields the default.
     */
    public static String toStringOr(Object obj, String defaultValue) {
        if (obj == null) {
            return defaultValue;
        }

        if (obj.getClass().getName().equals("java.lang.String")) {
            if (((String) obj).trim().equals("null")) {
                return defaultValue;
            }
        }

        return obj.toString();
    }

    /**
     * Two nulls are equal; a null first with a non-null second is not.
     */
    public static boolean equalsNullSafe(String first, String second) {
        boolean equals = false;

        if ((first == null) && (second == null)) {
            equals = true;
        } else if (first != null) {
            equals = first.equals(second);
        }

        return equals;
    }

    public static boolean isEmpty(String string) {
        return ((string == null) || (string.equals("")));
    }

    public static Image loadPng(String filename) {
        return loadImage(filename + ".png");
    }

    /**
     * Returns null instead of throwing when the resource cannot be read, so callers must check for
     * null.
     */
    public static Image loadImage(String path) {
        Image image = null;

        try {
            image = Image.createImage(path);
        } catch (IOException e) {
            image = null;
        }

        return image;
    }

    /**
     * Each search resumes after the inserted replacement, so a replacement containing the pattern
     * is not rescanned; an empty pattern leaves the source unchanged.
     */
    public static String replaceAll(String source, String pattern, String replacement) {
        int patternLength = pattern.length();

        if (source == null) {
            return null;
        }

        int index = source.indexOf(pattern);

        while (index > -1 && patternLength > 0) //more exist
         {
            source = source.substring(0, index) + replacement +
                source.substring(index + patternLength);
            index = source.indexOf(pattern, index + replacement.length());
        }

        return source;
    }

    public static String fixCurrency(String price) {
        return replaceAll(price, "EUR.", "\u20ac");
    }

    /**
     * Category 0 yields Variety, Quality, Ambience, Service and Price; 1 and 7 drop Variety; 5 has
     * only Quality, Ambience and Service; every other category gets only Overall.
     */
    public static ObjectList criteriaFor(int categoryID) {
        ObjectList criteria = new ObjectList();

        if (categoryID == 0) {
            criteria.add("Variety");
        }

        if ((categoryID == 0) || (categoryID == 1) || (categoryID == 7) ||
                (categoryID == 5)) {
            criteria.add("Quality");
            criteria.add("Ambience");
            criteria.add("Service");
        } else {
            criteria.add("Overall");
        }

        if ((categoryID == 0) || (categoryID == 1) || (categoryID == 7)) {
            criteria.add("Price");
        }

        return criteria;
    }

    /**
     * Steps through width bands; a 200-pixel screen falls in the 177 to 208 band and gets 40.
     */
    public static int smallRowHeight(int screenWidth) {
        int rowH = 0;

        if (screenWidth <= 127) {
            rowH = 30;
        } else if (screenWidth <= 176) {
            rowH = 35;
        } else if (screenWidth <= 208) {
            rowH = 40;
        } else if (screenWidth <= 240) {
            rowH = 50;
        } else if (screenWidth <= 320) {
            rowH = 60;
        } else {
            rowH = 70;
        }

        return rowH;
    }

    public static int largeRowHeight(int screenWidth) {
        int rowH = 0;

        if (screenWidth <= 127) {
            rowH = 35;
        } else if (screenWidth <= 176) {
            rowH = 40;
        } else if (screenWidth <= 208) {
            rowH = 45;
        } else if (screenWidth <= 240) {
            rowH = 55;
        } else if (screenWidth <= 320) {
            rowH = 65;
        } else {
            rowH = 70;
        }

        return rowH;
    }
}
