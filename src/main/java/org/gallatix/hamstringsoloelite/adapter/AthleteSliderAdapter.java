/*
 * Binds a list of athletes to rows that show name, session count and profile picture, and
 * highlights one selected athlete in the primary color. The selection is held as a database row id
 * rather than a position. It can be set from outside with setSelectedAthleteRowId or changed by a
 * tap, and both paths rebind the whole list so the rows recolor. A tap also passes the row's view
 * and position to the optional click listener.
 */
package org.gallatix.hamstringsoloelite.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.gallatix.hamstringsoloelite.MyApplication;
import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.db.Athlete;
import org.gallatix.hamstringsoloelite.db.DbRecyclerBaseAdapter;
import org.gallatix.hamstringsoloelite.utils.DisplayImageUtils;
import org.gallatix.hamstringsoloelite.utils.StringUtils;
import org.gallatix.hamstringsoloelite.widgets.ListRecyclerView;

public class AthleteSliderAdapter extends DbRecyclerBaseAdapter<AthleteSliderAdapter.ViewHolder, Athlete> {

    private Context mContext;
    private ListRecyclerView.OnItemClickListener onItemClickListener;
    /**
     * Row id of the highlighted athlete. A row is highlighted when its athlete's getRowId equals
     * this value, so a value that matches no athlete leaves every row in the normal color.
     */
    private long selectedAthleteRowId;

    public void setSelectedAthleteRowId(long selectedAthleteRowId) {
        this.selectedAthleteRowId = selectedAthleteRowId;
        notifyDataSetChanged();
    }

    public AthleteSliderAdapter(Context context, List<Athlete> list,
                                long selectedAthleteRowId,
                                ListRecyclerView.OnItemClickListener onItemClickListener) {
        super(list, true);
        mContext = context;
        this.selectedAthleteRowId = selectedAthleteRowId;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_slider_athlete_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Athlete athlete = getItem(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new id is stored and all rows are rebound before the listener runs, so the
                // highlight has already moved when the listener sees the tap. The position is the
                // one captured when this row was last bound.
                selectedAthleteRowId = athlete.getRowId();
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });

        // The color is chosen on each bind. For example, with selected id 7 the row whose athlete
        // has row id 7 gets colorPrimary and every other row gets text_primary.
        holder.tvName.setTextColor(MyApplication.getColor(mContext, athlete.getRowId() == selectedAthleteRowId ? R.color.colorPrimary : R.color.text_primary));

        holder.tvName.setText(athlete.getName());
        // getQuantityString builds the label from the count and the word "session".
        holder.tvSessionCount.setText(StringUtils.getQuantityString(athlete.getSessionCount(), "session"));

        DisplayImageUtils.displayAthleteImage(holder.ivProfilePicture, athlete.getImage());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvSessionCount;
        public CircleImageView ivProfilePicture;

        public ViewHolder(ViewGroup itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvSessionCount = (TextView) itemView.findViewById(R.id.tvSessionCount);
            ivProfilePicture = (CircleImageView) itemView.findViewById(R.id.ivProfilePicture);
        }
    }
}
