/*
 * Keeps string key-value pairs in insertion order. Values live in a Bundle, while a parallel list
 * records each key once, in the order it was first put. Position-based access goes through the
 * list and name-based access through the Bundle, so every mutation must update both to keep them
 * in step.
 */
package unnamed;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class OrderedStore {
    private Bundle values = new Bundle();
    private List<String> keys = new ArrayList<String>();

    public int size() {
        return keys.size();
    }

    /**
     * Throws IndexOutOfBoundsException for a bad position, because keys.get is called before
     * anything is removed.
     */
    public void removeAt(int position) {
        String key = keys.get(position);
        values.remove(key);
        keys.remove(key);
    }

    /**
     * Copies the entries in src's order; keys already present keep their position here and only
     * take src's value.
     */
    public void addAll(OrderedStore src) {
        for (int i = 0; i < src.size(); i++) {
            this.put(src.keyAt(i), src.valueAt(i));
        }
    }

    public void remove(String key) {
        keys.remove(key);
        values.remove(key);
    }

    public void put(String key, String value) {
        // Re-putting an existing key replaces its value but keeps its position, so put a, put b,
        // put a leaves the order a, b.
        if (keys.contains(key)) {
            values.putString(key, value);
        } else {
            keys.add(key);
            values.putString(key, value);
        }
    }

    public int indexOf(String key) {
        if (keys.contains(key)) {
            return keys.indexOf(key);
        } else {
            return -1;
        }
    }

    /**
     * Returns "" for an out-of-range index, whereas valueAt and removeAt throw.
     */
    public String keyAt(int i) {
        if (i >= 0 && i < keys.size()) {
            return keys.get(i);
        } else {
            return "";
        }
    }

    public void clear() {
        keys.clear();
        values.clear();
    }

    public String valueAt(int i) {
        String key = keys.get(i);
        return values.getString(key);
    }

    public String get(String key) {
        // Returns null for a key that was never put, since that is what Bundle.getString gives for
        // a missing key.
        return values.getString(key);
    }

    @Override
    public String toString() {
        return super.toString();
    }
}
