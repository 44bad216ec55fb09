/*
 * Exposes a map through a BaseAdapter, showing each value as text in one TextView per row while
 * keeping the keys reachable by position. Positions follow the map's iteration order. That order
 * is held in a keys array, which each mutator rebuilds from the map before notifying observers, so
 * getKey, getItem and getPosition match the last change made through the adapter.
 */
package org.gallatix.hamstringsoloelite.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.lang.reflect.Array;
import java.util.LinkedHashMap;
import java.util.Map;

public class MapAdapter<K,V> extends BaseAdapter {

    /**
     * When a LinkedHashMap is passed in, this field holds that same instance. Changes made to it
     * elsewhere do not reach keys until the next put, putAll, remove or clear.
     */
    private LinkedHashMap<K, V> data= new LinkedHashMap<>();

    private Context context;
    private LayoutInflater inflater;
    private int layoutResource;
    private int textViewId;
    private K[] keys;
    private Class<? extends K> keyType;

    public MapAdapter(Context context, int resource, int textViewResourceId, Class<? extends K> keyType, Map<K, V> data) {
        // Any other map is copied into the fresh LinkedHashMap in its own iteration order, and
        // that order then fixes the positions.
        if (data instanceof LinkedHashMap)
            this.data = (LinkedHashMap<K, V>) data;
        else
            this.data.putAll(data);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutResource = resource;
        textViewId = textViewResourceId;
        this.keyType = keyType;
        // Array.newInstance builds an array of the real key class, because a generic K[] cannot be
        // created directly. With keyType String and three entries it yields a String[3] filled in
        // map order.
        keys = this.data.keySet().toArray((K[])Array.newInstance(keyType, data.size()));
    }

    public int getCount() {
        return data.size();
    }

    @SuppressWarnings("unchecked")
    public K getKey(int position) {
        return keys[position];
    }

    public V getItem(int position) {
        return data.get(keys[position]);
    }

    public long getItemId(int position) {
        // The position itself serves as the id, so the ids of later entries shift when an earlier
        // entry is removed.
        return position;
    }

    public int getPosition(K key) {
        for (int i = 0; i < keys.length; i++) {
            // Keys are compared with equals, so an equal key of another instance is found too.
            if (keys[i] == null ? key == null : keys[i].equals(key))
                return i;
        }
        // -1 means no key matched.
        return -1;
    }

    public void put(K key, V value) {
        data.put(key, value);
        // Putting an existing key keeps its place in the LinkedHashMap and changes only the value;
        // a new key is appended at the end.
        keys = data.keySet().toArray((K[])Array.newInstance(keyType, data.size()));
        notifyDataSetChanged();
    }

    public void putAll(Map<? extends K, ? extends V> other) {
        data.putAll(other);
        keys = data.keySet().toArray((K[])Array.newInstance(keyType, data.size()));
        notifyDataSetChanged();
    }

    public void remove(K key) {
        data.remove(key);
        keys = data.keySet().toArray((K[])Array.newInstance(keyType, data.size()));
        notifyDataSetChanged();
    }

    public void clear() {
        data.clear();
        keys = data.keySet().toArray((K[])Array.newInstance(keyType, data.size()));
        notifyDataSetChanged();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        TextView text;

        // A given convertView is reused, so the layout is inflated only for rows that have no view
        // yet.
        if (convertView == null) {
            view = inflater.inflate(layoutResource, parent, false);
        } else {
            view = convertView;
        }

        try {
            if (textViewId == 0) {
                //  If no custom field is assigned, assume the whole resource is a TextView
                text = (TextView) view;
            } else {
                //  Otherwise, find the TextView field within the layout
                text = (TextView) view.findViewById(textViewId);
            }
        } catch (ClassCastException e) {
            throw new IllegalStateException("MapAdapter requires the resource ID to be a TextView", e);
        }

        V item =  getItem(position);
        // A CharSequence value is set as is, which keeps any styled spans; any other value shows
        // its toString text.
        if (item instanceof CharSequence) {
            text.setText((CharSequence) item);
        } else {
            text.setText(item.toString());
        }

        return view;
    }
}
