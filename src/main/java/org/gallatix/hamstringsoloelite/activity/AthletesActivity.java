package org.gallatix.hamstringsoloelite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.adapter.AthleteSliderAdapter;
import org.gallatix.hamstringsoloelite.adapter.TeamSliderAdapter;
import org.gallatix.hamstringsoloelite.db.Athlete;
import org.gallatix.hamstringsoloelite.db.Team;
import org.gallatix.hamstringsoloelite.utils.AlertUtils;
import org.gallatix.hamstringsoloelite.utils.BundleParamsKey;
import org.gallatix.hamstringsoloelite.utils.DisplayImageUtils;
import org.gallatix.hamstringsoloelite.widgets.HorizontalSpaceItemDecoration;
import org.gallatix.hamstringsoloelite.widgets.ListRecyclerView;

/**
 * Shows one team's athletes in a grid, with a drawer of the customer's teams to switch team. An
 * athlete opens its details; the menu adds an athlete to the team.
 */
public class AthletesActivity extends BaseSliderActivity {

    private Team team;

    private TextView tvName;
    private CircleImageView ivProfilePicture;
    private ListRecyclerView listRecyclerView;
    private View viewEmpty;

    private AthleteSliderAdapter adapter;
    private TeamSliderAdapter sliderAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_athletes);
        initObjects();

        leftDrawerFragment.setTitleAllTeams();

        updateAll();
    }

    @Override
    public void loadBundleExtras(Bundle extras) {
        super.loadBundleExtras(extras);
        if (extras != null) {
            long teamId = extras.getLong("row_id_key", 0);
            if (teamId <= 0) {
                AlertUtils.showToast(getContext(), "Please pass proper Team Id");
                onBackPressed();
            } else {
                team = dbHelper.getTeam(teamId);
            }
        }
    }

    @Override
    public void initObjects() {
        super.initObjects();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvName = (TextView) findViewById(R.id.tvName);
        ivProfilePicture = (CircleImageView) findViewById(R.id.ivProfilePicture);
        findViewById(R.id.ivMenuDrawer).setOnClickListener(this);

        int columns = getResources().getInteger(R.integer.grid_items_athlete);
        listRecyclerView = (ListRecyclerView) findViewById(android.R.id.list);
        listRecyclerView.setHasFixedSize(false);
        listRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), columns));
        listRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(
                getResources().getDimensionPixelOffset(R.dimen.dp_10), columns));
        viewEmpty = findViewById(R.id.empty);
        // Starts hidden. updateAdapter attaches it as the grid's empty view.
        viewEmpty.setVisibility(View.GONE);
    }

    @Override
    protected void onUpdateReceiver(int update, long rowId, boolean justStatus) {
        super.onUpdateReceiver(update, rowId, justStatus);
        // Team (2203) and athlete (2204) changes reload the team, the drawer and the grid.
        if (!justStatus && (update == BundleParamsKey.OBJECT_TEAM || update == BundleParamsKey.OBJECT_ATHLETE)) {
            team = dbHelper.getTeam(team.getRowId());
            updateAll();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMenuDrawer:
                openDrawer();
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_athletes, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_add_athlete:
                // Only the team id: the add screen creates a new athlete in this team.
                Intent intent = new Intent(getContext(), AddEditAthleteActivity.class);
                intent.putExtra("team_id_key", team.getRowId());
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void updateAll() {
        tvName.setText(team.getName());
        DisplayImageUtils.displayTeamImage(ivProfilePicture, team.getImage());
        updateSliderAdapter();
        updateAdapter();
    }

    private void updateSliderAdapter() {
        List<Team> teamList = dbHelper.getAllTeam(appUser.getIdCustomerAdmin(), appUser.getObjectId());
        if (sliderAdapter == null) {
            // Choosing a team in the drawer shows that team's athletes.
            sliderAdapter = new TeamSliderAdapter(getContext(), teamList, team.getRowId(), new ListRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    closeDrawer();
                    team = sliderAdapter.getItem(position);
                    updateAll();
                }
            });
            leftDrawerFragment.setAdapter(sliderAdapter);
        } else {
            sliderAdapter.updateList(teamList);
        }
    }

    private void updateAdapter() {
        List<Athlete> athleteList = dbHelper.getAllAthlete(team.getRowId());
        if (adapter == null) {
            // No athlete starts highlighted (row ids start at 1).
            adapter = new AthleteSliderAdapter(getContext(), athleteList, 0, new ListRecyclerView.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    Intent intent = new Intent(getContext(), AthleteDetailsActivity.class);
                    intent.putExtra("team_id_key", team.getRowId());
                    intent.putExtra("row_id_key", adapter.getItem(position).getRowId());
                    startActivity(intent);
                }
            });
            listRecyclerView.setAdapter(adapter);
            listRecyclerView.setEmptyView(viewEmpty);
        } else {
            adapter.updateList(athleteList);
        }
    }
}
