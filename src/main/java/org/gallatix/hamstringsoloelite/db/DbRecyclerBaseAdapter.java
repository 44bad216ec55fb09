package org.gallatix.hamstringsoloelite.db;

import android.support.v7.widget.RecyclerView;

import java.util.List;

/**
 * RecyclerView adapter backed directly by the caller's list.
 */
public abstract class DbRecyclerBaseAdapter<VH extends RecyclerView.ViewHolder, T extends BaseDB> extends RecyclerView.Adapter<VH> {

    protected List<T> list;


    /**
     * The list is stored by reference, so outside changes show up after the next notify.
     */
    public DbRecyclerBaseAdapter(List<T> list, boolean autoUpdate) {
        this.list = list;

    }

    /**
     * Returns the list of all of the items in the adapter.
     *
     * @return A list of all the items in the adapter.
     * @see {@link #getItem(int)} to get a single item by its position.
     */
    public List<T> getItemList() {
        return list;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * Gets an item from the adapter.
     *
     * @param position Position of the item to return.
     * @return The item at the specified position.
     */
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an item's id changes whenever rows before it are added or
        // removed.
        return position;
    }

    public void updateList(List<T> list){
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * BaseDB does not override equals, so only the same instance is removed. The whole list is
     * then redrawn.
     */
    public void remove(T object){
        list.remove(object);
        notifyDataSetChanged();
    }


}
