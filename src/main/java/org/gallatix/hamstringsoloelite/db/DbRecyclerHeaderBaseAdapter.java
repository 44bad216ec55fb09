/*
 * Base RecyclerView adapter for lists of BaseDB records, built on the header and footer adapter
 * library. It keeps its own reference to the item list and hands that same list to the library
 * through setItems. The header and footer hooks here create no view holders and bind nothing, so
 * any header or footer rows must come from subclasses.
 */
package org.gallatix.hamstringsoloelite.db;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

import java.util.List;

public abstract class DbRecyclerHeaderBaseAdapter<VH extends RecyclerView.ViewHolder, H, T extends BaseDB, F> extends HeaderRecyclerViewAdapter<VH, H, T, F> {


    protected List<T> list;


    public DbRecyclerHeaderBaseAdapter(List<T> list, boolean autoUpdateData) {
        this.list = list;

        this.setItems(list);

    }

    /**
     * Swaps both the local reference and the list held by the library, then redraws every row.
     */
    public void updateList(List<T> list){
        this.list = list;
        this.setItems(list);
        this.notifyDataSetChanged();
    }

    public void remove(T object){
        list.remove(object);
        this.notifyDataSetChanged();
    }


    @Override
    protected VH onCreateHeaderViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void onBindHeaderViewHolder(VH vh, int position) {

    }

    @Override
    protected VH onCreateFooterViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    protected void onBindFooterViewHolder(VH vh, int position) {

    }
}
