package unnamed;

public class LinkList {
    private ObjectList items;
    public int cursor;

    /**
     * A negative capacity falls back to ObjectList's default size.
     */
    public LinkList(int capacity) {
        if (capacity >= 0) {
            items = new ObjectList(capacity);
        } else {
            items = new ObjectList();
        }

        // -1 means nothing is selected; next() then moves to the first undimmed item.
        cursor = -1;
    }

    /**
     * Null with no selection or on a dimmed item; otherwise marks the item for a highlighted
     * redraw.
     */
    public Command2 getCurrentCommand() {
        if (cursor != -1) {
            LinkItem cur = (LinkItem) items.get(cursor);

            if (cur.dimmed) {
                return null;
            }

            cur.needsRedraw = true;

            return cur.data;
        } else {
            return null;
        }
    }

    public LinkItem getItem(int index) {
        return (LinkItem) items.get(index);
    }

    public int addItem(LinkItem item) {
        items.add(item);

        return items.size() - 1;
    }

    /**
     * Adds the same LinkItem objects, so both lists share their state.
     */
    public void addAll(LinkList nav2) {
        for (int i = 0; i < nav2.size(); i++) {
            items.add(nav2.getItem(i));
        }
    }

    public int size() {
        return items.size();
    }

    /**
     * No wrap-around: past the last undimmed item the cursor stays where it is.
     */
    public void next() {
        int next = nextVisible(cursor);

        if (next != -1) {
            cursor = next;
        }
    }

    /**
     * Recurses over dimmed items; -1 when no undimmed item follows index.
     */
    private int nextVisible(int index) {
        if ((index + 1) < items.size()) {
            LinkItem next = (LinkItem) items.get(index + 1);

            if (next.dimmed) {
                return nextVisible(index + 1);
            } else {
                return index + 1;
            }
        } else {
            return -1;
        }
    }

    public LinkItem peekNext() {
        int next = nextVisible(cursor);

        if (next == -1) {
            return null;
        } else {
            return (LinkItem) items.get(next);
        }
    }

    public void previous() {
        int prev = previousVisible(cursor);

        if (prev != -1) {
            cursor = prev;
        }
    }

    /**
     * From index 0 or -1 there is nothing earlier, so this gives -1.
     */
    private int previousVisible(int index) {
        if (index > 0) {
            LinkItem prev = (LinkItem) items.get(index - 1);

            if (prev.dimmed) {
                return previousVisible(index - 1);
            } else {
                return index - 1;
            }
        } else {
            return -1;
        }
    }

    public LinkItem peekPrevious() {
        int prev = previousVisible(cursor);

        if (prev == -1) {
            return null;
        } else {
            return (LinkItem) items.get(prev);
        }
    }

    public String toString() {
        return items.toString();
    }
}
