/*
 * Adapter for a single list that mixes section headers and records in one List<BaseDB>. Any
 * element that is a Header is drawn as an underlined title row. Every other element is an item
 * row, bound by subclasses. Headers occupy real positions: the count, view type and item lookups
 * all read the local list directly. updateList and remove keep the list given to the library in
 * step by calling setItems before they notify.
 */
package org.gallatix.hamstringsoloelite.db;

import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.karumi.headerrecyclerview.HeaderRecyclerViewAdapter;

import java.util.List;

import org.gallatix.hamstringsoloelite.R;

public abstract class DbRecyclerSectionsBaseAdapter extends HeaderRecyclerViewAdapter<RecyclerView.ViewHolder, Object, BaseDB, Object> {

    protected List<BaseDB> list;


    public DbRecyclerSectionsBaseAdapter(List<BaseDB> list, boolean autoUpdate) {
        this.list = list;

        this.setItems(list);

    }


    @Override
    public int getItemCount() {
        return list.size();
    }

    /**
     * The view type comes from the class of the element at that position; for example, a list of
     * [Header, Exercise] gives TYPE_HEADER at 0 and TYPE_ITEM at 1.
     */
    @Override
    public int getItemViewType(int position) {
        return  (list.get(position) instanceof Header) ? TYPE_HEADER : TYPE_ITEM;
    }

    /**
     * Gets an item from the adapter.
     *
     * @param position Position of the item to return.
     * @return The item at the specified position.
     */
    @Override
    public BaseDB getItem(int position) {
        return list.get(position);
    }

    /**
     * Uses the same instanceof test as getItemViewType, so both methods agree on which rows are
     * headers.
     */
    @Override
    public boolean isHeaderPosition(int position) {
        return  (list.get(position) instanceof Header);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup viewGroup, int position) {
        // Inflates with attachToRoot false because RecyclerView attaches the row view itself.
        ViewGroup view = (ViewGroup) LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_header, viewGroup, false);
        return new HeaderHolder(view);
    }

    @Override
    protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup viewGroup, int position) {
        return null;
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder vh, int position) {
        HeaderHolder holder = (HeaderHolder)vh;
        // The cast relies on this method being called only for positions where isHeaderPosition is
        // true.
        Header header = (Header)getItem(position);
        SpannableString content = new SpannableString(header.getTitle());
        // The underline covers the whole title, from index 0 to its length.
        content.setSpan(new UnderlineSpan(), 0, content.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        holder.tvTitle.setText(content);
    }

    @Override
    protected void onBindFooterViewHolder(RecyclerView.ViewHolder vh, int position) {

    }


    public void updateList(List<BaseDB> list){
        this.list = list;
        this.setItems(list);
        this.notifyDataSetChanged();
    }

    public void remove(BaseDB object){
        list.remove(object);
        this.setItems(list); //as we remove call to update list into HeaderRecyclerViewAdapter
        this.notifyDataSetChanged();
    }

    // Holds the views of a section header row
    public class HeaderHolder extends RecyclerView.ViewHolder {

        /**
         * Looked up once in the constructor from the inflated header layout and reused on every
         * bind.
         */
        public TextView tvTitle;

        public HeaderHolder(View v) {
            super(v);

            tvTitle = (TextView) v.findViewById(R.id.tvTitle);

        }
    }
}
