/*
 * Wraps a list of DatedValue entries given at construction and returns the stored reference
 * without copying it.
 */
package period;

import java.util.ArrayList;

public class EntryList {
    ArrayList<DatedValue> entries;

    public EntryList(ArrayList<DatedValue> entries) {
        this.entries = entries;
    }

    public ArrayList<DatedValue> getEntries() {
        return entries;
    }
}
