/*
 * Parses a server reply of key:value# fields into two lists of name and score strings, a top list
 * and a friends list, and formats them as "name - score" lines. One read position walks the bytes,
 * and a shared endOfRecord flag ends each list.
 */
package game;

import java.util.Vector;

/**
 * Parses the high score lists returned by the server and provides them as
 * read-only display entries.
 * 
 */
public final class HighScoreTable {

    private Vector names = new Vector();
    private Vector scores = new Vector();
    private Vector friendNames = new Vector();
    private Vector friendScores = new Vector();
    private int position;
    private StringBuffer buffer = new StringBuffer();
    private boolean endOfRecord = false;

    public final void parse(byte[] data) {
        position = 0;

        // These four leading values are read only to move the position past them; their text is
        // discarded.
        readValue(data);
        readValue(data);
        readValue(data);
        readValue(data);

        parseRecords(data, names, scores);
        parseRecords(data, friendNames, friendScores);
    }

    public final String[] getTopEntries() {
        if (names.size() == 0) {
            // With no entries a single placeholder line is returned, so callers never get an empty
            // array.
            return new String[] { "Anonymous - 0" };
        } else {
            String[] entries = new String[names.size()];
            for (int i = 0; i < entries.length; i++)
                entries[i] = names.elementAt(i).toString() + " - " + scores.elementAt(i).toString();
            return entries;
        }
    }

    public final String[] getFriendEntries() {
        if (friendNames.size() == 0) {
            return new String[] { "Anonymous - 0" };
        } else {
            String[] entries = new String[friendNames.size()];
            for (int i = 0; i < entries.length; i++)
                entries[i] = friendNames.elementAt(i).toString() + " - " + friendScores.elementAt(i).toString();
            return entries;
        }
    }

    private void parseRecords(byte[] data, Vector names, Vector scores) {
        names.removeAllElements();
        scores.removeAllElements();
        // Only the value after each ':' is kept; the key matters only as a list marker. For
        // example name:Al#score:12# adds "Al" and "12".
        while (!endOfRecord) {
            String name = readEntry(data);
            // A marker or the end of data stops the list before the pair is stored, so a half-read
            // pair is never added.
            if (endOfRecord) {
                break;
            }
            String score = readEntry(data);
            if (endOfRecord) {
                break;
            }
            names.addElement(name);
            scores.addElement(score);
        }
        // Cleared so the next list read by parse does not stop at once.
        endOfRecord = false;
    }

    private String readValue(byte[] data) {
        endOfRecord = false;

        /** Clear buffer. */
        buffer.delete(0, buffer.length());

        /** Skip to next ':'. */
        while (position < data.length && data[position] != ':') {
            position++;
        }
        position++;

        while (position < data.length && data[position] != '#') {
            buffer.append((char) (data[position++]));
        }
        position++;

        return buffer.toString();
    }

    private String readEntry(byte[] data) {
        endOfRecord = false;

        buffer.delete(0, buffer.length());

        while (position < data.length && data[position] != ':') {
            buffer.append((char) (data[position++]));
        }
        if (position >= data.length) {
            this.endOfRecord = true;
            return buffer.toString();
        }

        // A key of fblist or glist marks where the next list begins; its value is still consumed
        // below, so the next read starts after it.
        if (buffer.toString().equals("fblist") || buffer.toString().equals("glist")) {
            this.endOfRecord = true;
        }
        position++;
        System.out.println("first: " + buffer.toString());

        /** Clear buffer. */
        buffer.delete(0, buffer.length());

        while (position < data.length && data[position] != '#') {
            buffer.append((char) (data[position++]));
        }
        if (position >= data.length) {
            this.endOfRecord = true;
        }
        position++;
        System.out.println("second: " + buffer.toString());

        return buffer.toString();
    }
}
