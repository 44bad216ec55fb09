/*
 * Base RecyclerView adapter over a list of Parse objects. Subclasses bind views, while this class
 * supplies the count, item lookup, and list replacement or removal, each followed by a full
 * refresh.
 */
package org.gallatix.hamstringsoloelite.parse;

import android.support.v7.widget.RecyclerView;

import com.parse.ParseObject;

import java.util.List;

public abstract class ParseRecyclerBaseAdapter<VH extends RecyclerView.ViewHolder, T extends ParseObject> extends RecyclerView.Adapter<VH> {

    protected List<T> parseList;

    public ParseRecyclerBaseAdapter(List<T> parseList, boolean automaticUpdate) {
        // The caller's list is kept, not copied, so later outside changes appear after the next
        // notify.
        this.parseList = parseList;
    }

    @Override
    public int getItemCount() {
        return parseList.size();
    }

    public T getItem(int i) {
        return parseList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position is used as the id, so an item's id shifts when earlier items are removed.
        return i;
    }

    public void updateParseList(List<T> parseList) {
        this.parseList = parseList;
        notifyDataSetChanged();
    }

    public void remove(T object) {
        parseList.remove(object);

        notifyDataSetChanged();
    }
}
