/*
 * An observer registered on the current adapter updates the empty view whenever the number of
 * items can change. One shared OnClickListener is set on each row as it is attached, and it sends
 * the click with its adapter position to every registered listener. setAdapter and setEmptyView
 * may be called in either order, because each one re-applies the visibility rule.
 */
package org.gallatix.hamstringsoloelite.widgets;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView with an empty view, shown while the adapter has no items, and item click
 * listeners.
 */
public class ListRecyclerView extends RecyclerView {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    private View emptyView;
    /**
     * Listeners are called in the order they were added, and adding the same one twice makes it
     * fire twice per click.
     */
    private List<OnItemClickListener> onItemClickListeners = new ArrayList<>();

    /**
     * Only whole changes, inserts and removals are observed; moves and in-place item changes leave
     * the item count unchanged.
     */
    private AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    /**
     * Every attached row reports its clicks, with its adapter position, to all the listeners.
     */
    private OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // A row that is being removed or rebound can report NO_POSITION, and such clicks are
            // dropped.
            int position = getChildAdapterPosition(v);
            if (position != NO_POSITION) {
                for (OnItemClickListener listener : onItemClickListeners) {
                    listener.onItemClick(v, position);
                }
            }
        }
    };

    public ListRecyclerView(Context context) {
        super(context);
    }

    public ListRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ListRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The empty view follows the current adapter, including later notify calls.
     */
    @Override
    public void setAdapter(Adapter adapter) {
        Adapter oldAdapter = getAdapter();
        if (oldAdapter != null) {
            // Detaching from the old adapter keeps its later notifications from changing this
            // empty view.
            oldAdapter.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // Runs right away so the empty view is correct before the first notify call; a null
        // adapter leaves it as it was.
        updateEmptyView();
    }

    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    private void updateEmptyView() {
        // Does nothing until both an empty view and an adapter are present.
        if (emptyView != null && getAdapter() != null) {
            // Only the empty view is toggled; the list's own visibility is never changed.
            emptyView.setVisibility(getAdapter().getItemCount() > 0 ? GONE : VISIBLE);
        }
    }

    /**
     * Rows get the click listener when they are attached, so the adapter's rows must not set
     * their own.
     */
    public void addOnItemClickListener(OnItemClickListener listener) {
        // Only the first listener installs the attach hook, so rows get one shared click listener
        // however many listeners are added. Rows already attached at that moment get it only after
        // they are attached again, so listeners should be added before rows are shown.
        if (onItemClickListeners.isEmpty()) {
            addOnChildAttachStateChangeListener(new OnChildAttachStateChangeListener() {
                @Override
                public void onChildViewAttachedToWindow(View view) {
                    view.setOnClickListener(itemClickListener);
                }

                @Override
                public void onChildViewDetachedFromWindow(View view) {
                }
            });
        }
        onItemClickListeners.add(listener);
    }
}
