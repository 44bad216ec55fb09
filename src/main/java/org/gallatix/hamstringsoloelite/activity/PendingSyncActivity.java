/*
 * Shows the local records that dbHelper reports as pending sync (teams, athletes and session
 * headers) in a pull-to-refresh list, and lets the user put failed ones back in the queue.
 * fetchAndUpdateAdapter loads the list on a WorkerThread; when it finishes, it creates or
 * refreshes the Adapter and sets the log-out and recover-all buttons from the list size. That load
 * runs once at creation and again whenever a status-only update arrives for one of those three
 * object kinds. Tapping a row's error icon calls recoverError for that row, and the recover-all
 * button runs recoverAll over every adapter item; both write STATUS_PENDING through dbHelper and
 * start PendingTaskService when a network is connected.
 */
package org.gallatix.hamstringsoloelite.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.gallatix.hamstringsoloelite.MyApplication;
import org.gallatix.hamstringsoloelite.PendingTaskService;
import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.db.Athlete;
import org.gallatix.hamstringsoloelite.db.BaseDB;
import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.db.DbRecyclerBaseAdapter;
import org.gallatix.hamstringsoloelite.db.ExercisesForSession;
import org.gallatix.hamstringsoloelite.db.SessionData;
import org.gallatix.hamstringsoloelite.db.SessionHeader;
import org.gallatix.hamstringsoloelite.db.Team;
import org.gallatix.hamstringsoloelite.tasks.WorkerThread;
import org.gallatix.hamstringsoloelite.utils.AlertUtils;
import org.gallatix.hamstringsoloelite.utils.BitmapManager;
import org.gallatix.hamstringsoloelite.utils.BundleParamsKey;
import org.gallatix.hamstringsoloelite.utils.DateUtils;
import org.gallatix.hamstringsoloelite.utils.DisplayImageUtils;
import org.gallatix.hamstringsoloelite.utils.InternetUtils;
import org.gallatix.hamstringsoloelite.utils.LogM;
import org.gallatix.hamstringsoloelite.utils.StringUtils;
import org.gallatix.hamstringsoloelite.widgets.HorizontalSpaceItemDecoration;
import org.gallatix.hamstringsoloelite.widgets.ListRecyclerView;

/**
 * Lists records that are still waiting to be synced and lets the user recover failed ones.
 *
 * @see BaseActivity
 */
public class PendingSyncActivity extends BaseActivity {

    private SwipeRefreshLayout swipe_container;
    private ListRecyclerView listRecyclerView;
    /**
     * Created lazily on the first finished fetch and null until then; btnRecoverAll stays GONE
     * until that same fetch finishes, so recoverAll always finds an adapter.
     */
    private Adapter adapter;
    private Button btnLogOut, btnRecoverAll;
    private View viewEmpty;


    /**
     * Pull-to-refresh and both forced refreshes go through this one listener, so every reload path
     * ends in fetchAndUpdateAdapter.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            fetchAndUpdateAdapter();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pending_sync);
        initObjects();

        /**
         * Forcing to Refresh
         */
        swipe_container.post(new Runnable() {
            @Override
            public void run() {
                LogM.e("Force update");
                // setRefreshing(true) only shows the spinner and does not fire the listener, so
                // onRefresh is called by hand right after; the post defers both until the layout
                // has been attached.
                swipe_container.setRefreshing(true);
                onRefreshListener.onRefresh();
            }
        });
    }

    @Override
    protected void onUpdateReceiver(int update, long updatedRowId, boolean justStatusUpdated) {
        super.onUpdateReceiver(update, updatedRowId, justStatusUpdated);
        // Only status-only changes reload the list; any other update is handled by the base class
        // alone.
        if (justStatusUpdated) {
            // status-only updates of team, athlete or session header
            if (update == BundleParamsKey.OBJECT_TEAM || update == BundleParamsKey.OBJECT_ATHLETE
                    || update == BundleParamsKey.OBJECT_SESSION_HEADER) {
                /**
                 * Forcing to Refresh
                 */
                swipe_container.post(new Runnable() {
                    @Override
                    public void run() {
                        LogM.e("Force update");
                        swipe_container.setRefreshing(true);
                        onRefreshListener.onRefresh();
                    }
                });
            }
        }
    }

    @Override
    public void initObjects() {
        super.initObjects();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipe_container.setColorSchemeColors(MyApplication.getColor(getContext(), R.color.colorPrimary));
        swipe_container.setOnRefreshListener(onRefreshListener);

        listRecyclerView = (ListRecyclerView) findViewById(android.R.id.list);
        listRecyclerView.setHasFixedSize(false);
        listRecyclerView.setLayoutManager(new GridLayoutManager(getContext(), 1));
        listRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(getResources().getDimensionPixelOffset(R.dimen.dp_10), 1));

        listRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The first visible child's top turns negative once the list has scrolled down,
                // e.g. -40, which disables swipe so a downward drag scrolls the list back instead
                // of refreshing; an empty list gives 0 and keeps swipe enabled.
                int topRowVerticalPosition =
                        (recyclerView == null || recyclerView.getChildCount() == 0) ? 0 : recyclerView.getChildAt(0).getTop();
                swipe_container.setEnabled(topRowVerticalPosition >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Swipe stays off until onScrolled finds the first row at or above the top edge.
        swipe_container.setEnabled(false);

        btnLogOut = (Button) findViewById(R.id.btnLogOut);
        btnLogOut.setOnClickListener(this);
        // Both buttons and the empty view stay hidden until the first fetch finishes and sets
        // their text and visibility.
        btnLogOut.setVisibility(View.GONE);

        btnRecoverAll = (Button) findViewById(R.id.btnRecoverAll);
        btnRecoverAll.setOnClickListener(this);
        btnRecoverAll.setVisibility(View.GONE);

        viewEmpty = findViewById(R.id.empty);
        viewEmpty.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnRecoverAll:
                recoverAll();
                break;

            case R.id.btnLogOut:
                // The button text separates the two modes: fetchAndUpdateAdapter shows
                // log_out_force whenever any record is pending, and then logging out first needs
                // confirmation and dbHelper.clearAll(), so unsynced records are discarded.
                if (btnLogOut.getText().toString().equalsIgnoreCase(getString(R.string.log_out_force))) {
                    AlertUtils.showConfirmAlert(getContext(),
                            getString(R.string.confirm),
                            getString(R.string.message_data_will_lost),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dbHelper.clearAll();
                                    logOut();
                                }
                            });
                } else {
                    logOut();
                }
                break;

            default:
                super.onClick(v);
                break;
        }
    }


    /**
     * For refreshing the list
     */
    private void fetchAndUpdateAdapter() {
        new WorkerThread<String>(getContext()) {

            private List<BaseDB> list = null;

            @Override
            public String onWorkInBackground() {
                try {
                    // An exception leaves list null and returns null; onWorkFinished then uses an
                    // empty list, so a failed load shows the empty view rather than an error.
                    list = dbHelper.getAllPendingTask();
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
                return "success";
            }

            @Override
            protected void onWorkFinished(String result) {
                super.onWorkFinished(result);

                if (list == null) {
                    list = new ArrayList<>();
                }
                // The adapter is built once, and the empty view is attached to the list at that
                // point; later loads swap its data through updateList.
                if (adapter == null) {
                    adapter = new Adapter(getContext(), list);
                    listRecyclerView.setAdapter(adapter);
                    listRecyclerView.setEmptyView(viewEmpty);
                } else {
                    adapter.updateList(list);
                }

                if (btnLogOut.getVisibility() != View.VISIBLE) {
                    btnLogOut.setVisibility(View.VISIBLE);
                }

                // Example: 0 records give plain log out and no recover-all; 1 record gives forced
                // log out and still no recover-all; 3 records give forced log out and show
                // recover-all.
                btnLogOut.setText(list.size() > 0 ? R.string.log_out_force : R.string.log_out);
                btnRecoverAll.setVisibility(list.size() > 1 ? View.VISIBLE : View.GONE);

                // Ends the spinner, whether a pull or one of the forced posts started it.
                swipe_container.setRefreshing(false);
            }
        }.execute();
    }


    // status 103 marks a failed sync, 101 queues the record to be posted again
    private void recoverError(final BaseDB baseDB, final ImageView ivSyncStatus) {
        // The dialog opened here is dismissed only in onWorkFinished.
        progressUtils.showProgressDialog("Please wait...");
        new WorkerThread<String>(getContext()) {

            @Override
            public String onWorkInBackground() {

                // A team is requeued alone. An athlete first requeues its team if that team is in
                // error. A session header requeues, in order, its athlete, then that athlete's
                // team, then itself, and then every failed SessionData and ExercisesForSession row
                // of the session, so parents go back to pending along with their children.
                if (baseDB instanceof Team) {
                    Team team = (Team) baseDB;
                    dbHelper.insertOrUpdateTeam(team, DatabaseHelper.STATUS_PENDING);
                } else if (baseDB instanceof Athlete) {
                    Athlete athlete = (Athlete) baseDB;
                    // The team returned here is used without a null check, so the athlete's team
                    // row must exist; the same holds for the athlete and team looked up for a
                    // session.
                    Team team = dbHelper.getTeam(athlete.getRowIdTeam());
                    if (team.getStatus() == DatabaseHelper.STATUS_ERROR) {
                        dbHelper.insertOrUpdateTeam(team, DatabaseHelper.STATUS_PENDING);
                    }
                    dbHelper.insertOrUpdateAthlete(athlete, DatabaseHelper.STATUS_PENDING);
                } else if (baseDB instanceof SessionHeader) {
                    SessionHeader session = (SessionHeader) baseDB;
                    Athlete athlete = dbHelper.getAthlete(session.getRowIdAthlete());
                    if (athlete.getStatus() == DatabaseHelper.STATUS_ERROR) {
                        dbHelper.insertOrUpdateAthlete(athlete, DatabaseHelper.STATUS_PENDING);
                    }
                    Team team = dbHelper.getTeam(athlete.getRowIdTeam());
                    if (team.getStatus() == DatabaseHelper.STATUS_ERROR) {
                        dbHelper.insertOrUpdateTeam(team, DatabaseHelper.STATUS_PENDING);
                    }
                    if (session.getStatus() == DatabaseHelper.STATUS_ERROR) {
                        dbHelper.insertOrUpdateSessionHeader(session, DatabaseHelper.STATUS_PENDING);
                    }

                    // Null lists from dbHelper are skipped, and only rows still in error are
                    // rewritten; rows with any other status keep it.
                    List<SessionData> sessionDataList = dbHelper.getAllSessionData(session.getRowId());
                    if (sessionDataList != null) {
                        for (SessionData sessionData : sessionDataList) {
                            if (sessionData.getStatus() == DatabaseHelper.STATUS_ERROR) {
                                dbHelper.insertOrUpdateSessionData(sessionData, DatabaseHelper.STATUS_PENDING);
                            }
                        }
                    }

                    List<ExercisesForSession> exercisesForSessionList = dbHelper.getAllExercisesForSession(session.getRowId());
                    if (exercisesForSessionList != null) {
                        for (ExercisesForSession exercisesForSession : exercisesForSessionList) {
                            if (exercisesForSession.getStatus() == DatabaseHelper.STATUS_ERROR) {
                                dbHelper.insertOrUpdateExerciseForSession(exercisesForSession, DatabaseHelper.STATUS_PENDING);
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onWorkFinished(String result) {
                super.onWorkFinished(result);
                progressUtils.dismissProgressDialog();
                // The icon is switched to the queued state directly without rebinding the row, and
                // the row's baseDB is marked queued too, so a rebind or another tap sees it.
                baseDB.setStatus(DatabaseHelper.STATUS_PENDING);
                ivSyncStatus.setImageResource(MyApplication.findSyncStatusIcon(DatabaseHelper.STATUS_PENDING));
                // With no connection the records stay pending in the database, and this code does
                // not start the service.
                if (InternetUtils.isNetworkConnected(getContext())) {
                    Intent intentService = new Intent(getContext(), PendingTaskService.class);
                    getContext().startService(intentService);
                }
            }
        }.execute();
    }

    private void recoverAll() {
        // Unlike recoverError, the connection is checked before any write, so nothing changes
        // while offline.
        if (!InternetUtils.isNetworkConnected(getContext())) {
            InternetUtils.showInternetAlert(getContext(), false);
            return;
        }
        progressUtils.showProgressDialog("Please wait...");
        new WorkerThread<String>(getContext()) {

            @Override
            public String onWorkInBackground() {

                // Walks the items the adapter currently holds, so it covers what the last fetch
                // loaded rather than running a fresh query. Each item in error is set to pending
                // both in memory and in the database, and a session header also requeues its
                // failed SessionData and ExercisesForSession rows. A parent team or athlete is
                // requeued only if it is itself in the list.
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    BaseDB baseDB = adapter.getItem(i);
                    if (baseDB.getStatus() == DatabaseHelper.STATUS_ERROR) {
                        baseDB.setStatus(DatabaseHelper.STATUS_PENDING);

                        if (baseDB instanceof Team) {
                            Team team = (Team) baseDB;
                            dbHelper.insertOrUpdateTeam(team, DatabaseHelper.STATUS_PENDING);
                        } else if (baseDB instanceof Athlete) {
                            Athlete athlete = (Athlete) baseDB;
                            dbHelper.insertOrUpdateAthlete(athlete, DatabaseHelper.STATUS_PENDING);
                        } else if (baseDB instanceof SessionHeader) {
                            SessionHeader sessionHeader = (SessionHeader) baseDB;
                            dbHelper.insertOrUpdateSessionHeader(sessionHeader, DatabaseHelper.STATUS_PENDING);

                            List<SessionData> sessionDataList = dbHelper.getAllSessionData(sessionHeader.getRowId());
                            if (sessionDataList != null) {
                                for (SessionData sessionData : sessionDataList) {
                                    if (sessionData.getStatus() == DatabaseHelper.STATUS_ERROR) {
                                        dbHelper.insertOrUpdateSessionData(sessionData, DatabaseHelper.STATUS_PENDING);
                                    }
                                }
                            }

                            List<ExercisesForSession> exercisesForSessionList = dbHelper.getAllExercisesForSession(sessionHeader.getRowId());
                            if (exercisesForSessionList != null) {
                                for (ExercisesForSession exercisesForSession : exercisesForSessionList) {
                                    if (exercisesForSession.getStatus() == DatabaseHelper.STATUS_ERROR) {
                                        dbHelper.insertOrUpdateExerciseForSession(exercisesForSession, DatabaseHelper.STATUS_PENDING);
                                    }
                                }
                            }
                        }
                    }
                }
                return null;
            }

            @Override
            protected void onWorkFinished(String result) {
                super.onWorkFinished(result);
                progressUtils.dismissProgressDialog();

                // Rebinding every row makes the icons show the in-memory STATUS_PENDING and
                // removes the error click listeners.
                adapter.notifyDataSetChanged();
                AlertUtils.showInfoAlert(getContext(), PendingSyncActivity.this.getString(R.string.message_recover_all));
                if (InternetUtils.isNetworkConnected(getContext())) {
                    Intent intentService = new Intent(getContext(), PendingTaskService.class);
                    getContext().startService(intentService);
                }
            }

        }.execute();
    }

    /**
     * List adapter
     */
    private class Adapter extends DbRecyclerBaseAdapter<Adapter.ViewHolder, BaseDB> {

        /**
         * One BitmapManager instance, fetched for the activity's context, loads the chart previews
         * of session rows.
         */
        private BitmapManager bitmapManager = BitmapManager.getInstance(PendingSyncActivity.this.getContext());

        public Adapter(Context context, List<BaseDB> list) {
            super(list, true);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_pending_sync_list,
                    parent, false);
            return new ViewHolder(view);
        }

        /**
         * Indents rows by type (teams 0, athletes dp_15, session headers dp_30) to show team,
         * athlete and session nesting. The cast requires the row to be laid out by the
         * GridLayoutManager set in initObjects.
         */
        private void setLeftMargin(View view, int margin) {
            GridLayoutManager.LayoutParams llp = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            llp.leftMargin = margin;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            final BaseDB baseDB = getItem(position);
            // The click listener is set or cleared on every bind because holders are recycled;
            // without the null branch, a recycled holder would keep an error row's listener.
            holder.ivSyncStatus.setImageResource(MyApplication.findSyncStatusIcon(baseDB.getStatus()));

            if (baseDB.getStatus() == DatabaseHelper.STATUS_ERROR) {
                holder.ivSyncStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Status is checked again at tap time because recoverError may already
                        // have set this item to STATUS_PENDING while the old listener is still
                        // attached.
                        if (baseDB.getStatus() == DatabaseHelper.STATUS_ERROR) {
                            if (!InternetUtils.isNetworkConnected(PendingSyncActivity.this.getContext())) {
                                InternetUtils.showInternetAlert(PendingSyncActivity.this.getContext(), false);
                                return;
                            }
                            recoverError(baseDB, holder.ivSyncStatus);
                        }
                    }
                });
            } else {
                holder.ivSyncStatus.setOnClickListener(null);
            }

            if (baseDB instanceof Team) {
                setLeftMargin(holder.itemView, 0);
                Team team = (Team) baseDB;
                holder.tvName.setText(team.getName());
                holder.llSession.setVisibility(View.GONE);
                holder.llTeamAthlete.setVisibility(View.VISIBLE);
                DisplayImageUtils.displayTeamImage(holder.profilePicture, team.getImage());
            } else if (baseDB instanceof Athlete) {
                setLeftMargin(holder.itemView, Math.round(PendingSyncActivity.this.getResources().getDimension(R.dimen.dp_15)));
                holder.llSession.setVisibility(View.GONE);
                holder.llTeamAthlete.setVisibility(View.VISIBLE);
                Athlete athlete = (Athlete) baseDB;
                holder.tvName.setText(athlete.getName());
                DisplayImageUtils.displayAthleteImage(holder.profilePicture, athlete.getImage());
            } else if (baseDB instanceof SessionHeader) {

                setLeftMargin(holder.itemView, Math.round(PendingSyncActivity.this.getResources().getDimension(R.dimen.dp_30)));
                holder.llSession.setVisibility(View.VISIBLE);
                holder.llTeamAthlete.setVisibility(View.GONE);
                final SessionHeader session = (SessionHeader) baseDB;

                // getStartTime is treated as epoch milliseconds, which is what new Date(long)
                // expects.
                holder.tvRecordedTime.setText(DateUtils.SDF_FULL_DATE.format(new Date(session.getStartTime())));
                String leftChartDetail = "Left hamstring = " + StringUtils.formatDouble(session.getMaxLeft()) +
                        " (N) " + StringUtils.formatDouble(session.getLeftPickTime()) + "s";
                holder.tvLeftChartLabel.setText(leftChartDetail);

                String rightChartDetail = "Right hamstring = " + StringUtils.formatDouble(session.getMaxRight()) +
                        " (N) " + StringUtils.formatDouble(session.getRightPickTime()) + "s";
                holder.tvRightChartLabel.setText(rightChartDetail);


                // Names the side with the larger maximum, and a tie reads "Right +". Example:
                // maxLeft 120 and maxRight 100 give "Left +", then the formatted
                // getPerDiffOfMaxValues, then "%".
                String desc = (
                        (session.getMaxLeft() > session.getMaxRight()) ? "Left +" : "Right +")
                        + StringUtils.formatDouble(session.getPerDiffOfMaxValues()) + "%";

                holder.tvChartDescription.setText(desc);

                // Posted to the preview's message queue, so the chart load runs after this bind
                // returns.
                holder.ivChartPreview.post(new Runnable() {
                    @Override
                    public void run() {
                        bitmapManager.loadChart(PendingSyncActivity.this.getContext(), session, holder.ivChartPreview);
                    }
                });


            }
        }

        /**
         * Each row inflates both a team/athlete section and a session section, and
         * onBindViewHolder shows one and hides the other by record type.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public View llTeamAthlete, llSession;
            public TextView tvName, tvRecordedTime, tvLeftChartLabel, tvRightChartLabel, tvChartDescription;
            public ImageView ivChartPreview, ivMoreOptions, ivSyncStatus;
            public CircleImageView profilePicture;

            public ViewHolder(ViewGroup itemView) {
                super(itemView);

                llTeamAthlete = itemView.findViewById(R.id.llTeamAthlete);
                llSession = itemView.findViewById(R.id.llSession);
                tvName = (TextView) itemView.findViewById(R.id.tvName);
                tvRecordedTime = (TextView) itemView.findViewById(R.id.tvRecordedTime);
                tvLeftChartLabel = (TextView) itemView.findViewById(R.id.tvLeftChartLabel);
                tvRightChartLabel = (TextView) itemView.findViewById(R.id.tvRightChartLabel);
                tvChartDescription = (TextView) itemView.findViewById(R.id.tvChartDescription);
                ivChartPreview = (ImageView) itemView.findViewById(R.id.ivChartPreview);
                profilePicture = (CircleImageView) itemView.findViewById(R.id.ivProfilePicture);
                ivSyncStatus = (ImageView) itemView.findViewById(R.id.ivSyncStatus);
            }
        }

    }
}
