/*
 * Binds a sectioned list of sessions, where header entries are mixed with SessionHeader items, and
 * marks one adapter position as selected with bold text in the primary color. Both item rows and
 * header rows can be tapped. A tap stores its position, rebinds everything, then passes the view
 * and position to the optional listener. Callers can move the selection with setSelectedPosition
 * or by session row id with setSelectedSession, and can swap in an edited session at the selected
 * position. Each item row shows the start time, the length in seconds and the name of the
 * session's exercise, looked up by id in the exercise list given at construction.
 */
package org.gallatix.hamstringsoloelite.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import org.gallatix.hamstringsoloelite.MyApplication;
import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.db.BaseDB;
import org.gallatix.hamstringsoloelite.db.DbRecyclerSectionsBaseAdapter;
import org.gallatix.hamstringsoloelite.db.Exercise;
import org.gallatix.hamstringsoloelite.db.SessionHeader;
import org.gallatix.hamstringsoloelite.utils.DateUtils;
import org.gallatix.hamstringsoloelite.utils.LogM;
import org.gallatix.hamstringsoloelite.utils.StringUtils;
import org.gallatix.hamstringsoloelite.widgets.ListRecyclerView;

public class SessionSliderAdapter extends DbRecyclerSectionsBaseAdapter {

    private Context mContext;
    private ListRecyclerView.OnItemClickListener onItemClickListener;
    /**
     * Index into the mixed list, so header rows count too. It can point at a header, which is why
     * updateSessionForSelectedPosition checks it before writing.
     */
    private int selectedPosition;
    private List<Exercise> exerciseList;

    /**
     * Linear scan that matches getObjectId against the id. It returns null when the list is null,
     * the id is empty, or nothing matches.
     */
    private Exercise findExercise(String id) {
        if (exerciseList != null && !StringUtils.isEmpty(id)) {
            for (Exercise exercise : exerciseList) {
                if (exercise.getObjectId().equals(id)) {
                    return exercise;
                }
            }
        }
        return null;
    }

    public SessionSliderAdapter(Context context, List<BaseDB> list,
                                int selectedPosition,
                                List<Exercise> exerciseList,
                                ListRecyclerView.OnItemClickListener onItemClickListener) {
        super(list, true);
        mContext = context;
        this.selectedPosition = selectedPosition;
        this.onItemClickListener = onItemClickListener;
        this.exerciseList = exerciseList;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void setSelectedSession(long sessionRowId) {

        for (int i = 0; i < list.size(); i++) {
            // Headers are skipped so that only a session entry can match. The first match wins,
            // and with no match the selection stays unchanged.
            if (!isHeaderPosition(i) && list.get(i).getRowId() == sessionRowId) {
                setSelectedPosition(i);
                break;
            }
        }
    }

    public void updateSessionForSelectedPosition(SessionHeader sessionHeader) {
        if (!isHeaderPosition(selectedPosition)) {
            // The entry is replaced in place without notifying observers, so the row shows the new
            // data only after the next rebind.
            list.set(selectedPosition, sessionHeader);
        }
    }

    @Override
    protected ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_slider_session_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void onBindItemViewHolder(RecyclerView.ViewHolder h, final int position) {
        if (h instanceof ViewHolder) {
            ViewHolder holder = (ViewHolder) h;

            // Non-header positions hold SessionHeader entries, which this cast depends on.
            SessionHeader sessionHeader = (SessionHeader) getItem(position);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectedPosition = position;
                    notifyDataSetChanged();
                    if (onItemClickListener != null) {
                        onItemClickListener.onItemClick(v, position);
                    }
                }
            });

            holder.tvName.setTypeface(null, position == selectedPosition ? Typeface.BOLD : Typeface.NORMAL);
            holder.tvName.setTextColor(MyApplication.getColor(mContext, position == selectedPosition ? R.color.colorPrimary : R.color.text_primary));
            // Duration is end minus start divided by 1000 with integer division. For example, a
            // difference of 64500 shows as "[64 seconds]".
            holder.tvName.setText(DateUtils.getTimeString(sessionHeader.getStartTime()) + " [" + ((sessionHeader.getEndTime() - sessionHeader.getStartTime()) / 1000) + " seconds]");

            holder.tvExercise.setText(findExercise(sessionHeader.getIdExercise()).getName());
        } else {
            // A holder of any other type is logged and left unbound.
            LogM.e("Not Instance of ViewHoder " + position);
        }
    }

    @Override
    protected void onBindHeaderViewHolder(RecyclerView.ViewHolder h, final int position) {
        // The superclass binding runs first; this override then adds the click handling and the
        // selected styling for headers.
        super.onBindHeaderViewHolder(h, position);
        HeaderHolder holder = (HeaderHolder) h;

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPosition = position;
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });

        holder.tvTitle.setTypeface(null, position == selectedPosition ? Typeface.BOLD : Typeface.NORMAL);
        holder.tvTitle.setTextColor(MyApplication.getColor(mContext, position == selectedPosition ? R.color.colorPrimary : R.color.text_primary));
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvExercise;

        public ViewHolder(ViewGroup itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvExercise = (TextView) itemView.findViewById(R.id.tvExercise);
        }
    }
}
