/*
 * Binds a list of teams to rows that show name, member count and team picture, and highlights one
 * selected team in the primary color. The selection is stored as a team row id, not a position. It
 * is set either by setSelectedTeamRowId or by tapping a row, and both paths rebind every row so
 * the colors update. A tap then passes the row's view and position to the optional click listener.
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
import org.gallatix.hamstringsoloelite.db.DbRecyclerBaseAdapter;
import org.gallatix.hamstringsoloelite.db.Team;
import org.gallatix.hamstringsoloelite.utils.DisplayImageUtils;
import org.gallatix.hamstringsoloelite.utils.StringUtils;
import org.gallatix.hamstringsoloelite.widgets.ListRecyclerView;

public class TeamSliderAdapter extends DbRecyclerBaseAdapter<TeamSliderAdapter.ViewHolder, Team> {

    private Context mContext;
    private ListRecyclerView.OnItemClickListener onItemClickListener;
    /**
     * Row id of the highlighted team. Rows are compared by getRowId on each bind, so an id that
     * matches no team leaves all rows in the normal color.
     */
    private long selectedTeamRowId;

    public void setSelectedTeamRowId(long selectedTeamRowId) {
        this.selectedTeamRowId = selectedTeamRowId;
        notifyDataSetChanged();
    }

    public TeamSliderAdapter(Context context, List<Team> list,
                             long selectedTeamRowId,
                             ListRecyclerView.OnItemClickListener onItemClickListener) {
        super(list, true);
        mContext = context;
        this.selectedTeamRowId = selectedTeamRowId;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_slider_team_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        final Team team = getItem(position);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id is updated and the list is rebound before the listener is called, so the
                // listener runs with the new highlight already in place. The reported position is
                // the one captured at this row's last bind.
                selectedTeamRowId = team.getRowId();
                notifyDataSetChanged();
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(v, position);
                }
            }
        });

        // For example, with selected id 3 only the row whose team has row id 3 is drawn in
        // colorPrimary; all others use text_primary.
        holder.tvName.setTextColor(MyApplication.getColor(mContext, team.getRowId() == selectedTeamRowId ? R.color.colorPrimary : R.color.text_primary));

        holder.tvName.setText(team.getName());
        // getQuantityString builds the label from the athlete count and the word "member".
        holder.tvAthleteCount.setText(StringUtils.getQuantityString(team.getAthleteCount(), "member"));

        DisplayImageUtils.displayTeamImage(holder.ivProfilePicture, team.getImage());
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tvName;
        public TextView tvAthleteCount;
        public CircleImageView ivProfilePicture;

        public ViewHolder(ViewGroup itemView) {
            super(itemView);
            tvName = (TextView) itemView.findViewById(R.id.tvName);
            tvAthleteCount = (TextView) itemView.findViewById(R.id.tvAthleteCount);
            ivProfilePicture = (CircleImageView) itemView.findViewById(R.id.ivProfilePicture);
        }
    }
}
