/*
 * Drives a side drawer panel made of a header and a list. onCreateView inflates the layout, caches
 * the header views and the list, starts the header hidden, and sets up the list with a vertical
 * layout and divider lines. The host then chooses one of three header states: hidden, the
 * all-teams label, or one team's name and picture. The host also supplies the list adapter. Every
 * public method uses fields assigned in onCreateView, so callers must wait until the view exists.
 */
package org.gallatix.hamstringsoloelite;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.gallatix.hamstringsoloelite.activity.BaseSliderActivity;
import org.gallatix.hamstringsoloelite.db.Team;
import org.gallatix.hamstringsoloelite.utils.DisplayImageUtils;
import org.gallatix.hamstringsoloelite.widgets.DividerItemDecoration;
import org.gallatix.hamstringsoloelite.widgets.ListRecyclerView;

public class LeftDrawerFragment extends Fragment implements View.OnClickListener{

    private BaseSliderActivity mActivity;
    private ListRecyclerView listRecyclerView;
    private RecyclerView.Adapter adapter;
    private LayoutInflater inflater;

    private TextView tvAllTeams;
    private LinearLayout llTeamDetails;

    public LeftDrawerFragment() {
    }

    private View viewEmpty;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        // The host activity must be a BaseSliderActivity, or this cast throws ClassCastException.
        mActivity = (BaseSliderActivity) getActivity();
        View view = inflater.inflate(R.layout.fragment_left_drawer, container, false);
        view.findViewById(R.id.llMain).setOnClickListener(this);

        tvAllTeams = (TextView) view.findViewById(R.id.tvAllTeams);

        llTeamDetails = (LinearLayout) view.findViewById(R.id.llTeamDetails);

        // The header stays blank until the host calls setTitleAllTeams or setTitle.
        hideTitle();

        listRecyclerView = (ListRecyclerView) view.findViewById(android.R.id.list);
        listRecyclerView.setHasFixedSize(false);
        listRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        listRecyclerView.addItemDecoration(new DividerItemDecoration(getContext(),
                null, false, true));

        // The empty view starts gone and is only handed to the list later, when an adapter arrives
        // in setAdapter.
        viewEmpty = view.findViewById(R.id.empty);
        viewEmpty.setVisibility(View.GONE);

        return view;
    }

    public void setTitleAllTeams() {
        tvAllTeams.setVisibility(View.VISIBLE);
        llTeamDetails.setVisibility(View.GONE);
    }

    public void hideTitle() {
        tvAllTeams.setVisibility(View.GONE);
        llTeamDetails.setVisibility(View.GONE);
    }

    /**
     * A null team falls back to the fully hidden header rather than showing empty details.
     */
    public void setTitle(Team team) {
        if(team == null) {
            hideTitle();
        } else {
            tvAllTeams.setVisibility(View.GONE);
            llTeamDetails.setVisibility(View.VISIBLE);

            // The name and picture views are looked up through getView() on each call, which needs
            // the fragment's view to exist.
            TextView tvTeamName = (TextView) getView().findViewById(R.id.tvTeamName);
            tvTeamName.setText(team.getName());

            DisplayImageUtils.displayTeamImage((ImageView) getView().findViewById(R.id.ivTeamPicture), team.getImage());
        }
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
        listRecyclerView.setAdapter(adapter);
        // The empty view is linked after the adapter is set, so the list can judge emptiness
        // against that adapter.
        listRecyclerView.setEmptyView(viewEmpty);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llMain:
                break;
        }
    }
}
