/*
 * Shows the teams that dbHelper returns for appUser in a pull-to-refresh list and keeps that list
 * in step with server syncs and local edits. onCreate wires the views through initObjects, fills
 * the list from the database, and starts a sync unless the launch intent has afterLogin set. Each
 * path that changes data ends in fetchAndUpdateAdapter: a finished FetchAllDataTask, a team or
 * athlete update from onUpdateReceiver, and load-more completion. That method builds the adapter
 * once and afterwards only swaps its list. Rows open the athletes screen, and a per-row popup
 * offers edit or a password-confirmed delete. moreOptionsPopUp is shared with onBackPressed, and
 * its dismiss listener clears it.
 */
package org.gallatix.hamstringsoloelite.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.gallatix.hamstringsoloelite.MyApplication;
import org.gallatix.hamstringsoloelite.PendingTaskService;
import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.db.DbRecyclerHeaderBaseAdapter;
import org.gallatix.hamstringsoloelite.db.Team;
import org.gallatix.hamstringsoloelite.dialog.ConfirmPasswordDialog;
import org.gallatix.hamstringsoloelite.dialog.MoreOptionsPopUp;
import org.gallatix.hamstringsoloelite.tasks.FetchAllDataTask;
import org.gallatix.hamstringsoloelite.tasks.WorkerThread;
import org.gallatix.hamstringsoloelite.utils.AlertUtils;
import org.gallatix.hamstringsoloelite.utils.BundleParamsKey;
import org.gallatix.hamstringsoloelite.utils.DeleteUtils;
import org.gallatix.hamstringsoloelite.utils.DisplayImageUtils;
import org.gallatix.hamstringsoloelite.utils.InternetUtils;
import org.gallatix.hamstringsoloelite.utils.LogM;
import org.gallatix.hamstringsoloelite.utils.PermissionsUtils;
import org.gallatix.hamstringsoloelite.utils.StringUtils;
import org.gallatix.hamstringsoloelite.widgets.ListRecyclerView;

public class MainActivity extends BaseActivity {

    private ListRecyclerView listRecyclerView;
    private View viewEmpty;
    /**
     * Null until the first fetchAndUpdateAdapter call creates it, then reused for the life of the
     * activity; the delete callback checks it for null before removing a row.
     */
    private ListAdapter adapter;
    private SwipeRefreshLayout swipe_container;
    /**
     * Non-null only while a row's popup is open; showPopupOptions sets it and the popup's dismiss
     * listener sets it back to null.
     */
    private MoreOptionsPopUp moreOptionsPopUp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Must run before fetchAndUpdateAdapter and the forced refresh, because both use
        // listRecyclerView and swipe_container, which are looked up here.
        initObjects();
        checkAndShowPermissionDialog();

        // Diagnostic log only; the count from dbHelper.countData is not used further.
        LogM.i("Total session exercises: " + dbHelper.countData("ExercisesForSession"));

        // The local rows are shown first, so the list has content before any network sync returns.
        fetchAndUpdateAdapter();

        // A launch with afterLogin true skips the forced sync below; any other launch, including
        // one without the extra, runs it.
        boolean afterLogin = getIntent().getBooleanExtra("afterLogin", false);
        if (!afterLogin) {
            // Posted to the view's queue so it runs after onCreate returns, when swipe_container
            // is attached and can show its spinner.
            swipe_container.post(new Runnable() {
                @Override
                public void run() {
                    LogM.e("Force update");
                    swipe_container.setRefreshing(true);
                    // setRefreshing(true) only shows the spinner and does not call the listener,
                    // so the listener is invoked directly to start the sync.
                    onRefreshListener.onRefresh();
                }
            });
        }

        checkAndShowNewerVersionDialog();
    }

    /**
     * Shows the update dialog only when the build code stored in prefUtils is higher than the
     * installed versionCode and prefUtils still allows the dialog; for example, stored 12 against
     * installed 10 shows it, while 10 against 10 does not.
     */
    private void checkAndShowNewerVersionDialog() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            if (prefUtils.getLatestBuildVersionCode() > pInfo.versionCode &&
                    prefUtils.needToShowLatestBuildDialog()) {
                AlertUtils.showUpdateAppDialog(getContext());
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only on the first app open, and the first-open flag is cleared before the permission
     * check, so the alert appears at most once even if the permissions stay denied. Only an info
     * alert is shown; no permission request is made here.
     */
    private void checkAndShowPermissionDialog() {
        if (prefUtils.isFirstTimeAppOpen()) {
            prefUtils.firstTimeAppOpened();

            if (!PermissionsUtils.checkPermissions(getContext(),
                    "android.permission.CAMERA",
                    "android.permission.WRITE_EXTERNAL_STORAGE")) {
                AlertUtils.showInfoAlert(getContext(), getString(R.string.message_permission_grant));
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void initObjects() {
        super.initObjects();

        // The refresh listener is set here, so both a manual pull and the forced refresh from
        // onCreate go through onRefreshListener.
        swipe_container = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipe_container.setColorSchemeColors(MyApplication.getColor(getContext(), R.color.colorPrimary));
        swipe_container.setOnRefreshListener(onRefreshListener);

        listRecyclerView = (ListRecyclerView) findViewById(android.R.id.list);
        listRecyclerView.setHasFixedSize(false);
        listRecyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        listRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Pull-to-refresh is enabled only while the first attached child's top is at or below 0.
        // For example, a first child at top -40 after scrolling down disables it, so a downward
        // swipe scrolls the list instead of refreshing. An empty list keeps the offset at 0 and
        // stays enabled.
        listRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                int scrollOffset = 0;
                if (recyclerView != null && recyclerView.getChildCount() != 0) {
                    scrollOffset = recyclerView.getChildAt(0).getTop();
                }

                swipe_container.setEnabled(scrollOffset >= 0);
            }

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
        // Hidden at start; it is handed to listRecyclerView.setEmptyView once
        // fetchAndUpdateAdapter builds the adapter.
        viewEmpty = findViewById(R.id.empty);
        viewEmpty.setVisibility(View.GONE);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handle item selection
        switch (item.getItemId()) {
            // Adding a team opens AddEditTeamActivity without row_id_key, while the popup's edit
            // option passes the team's row id.
            case R.id.action_add_team:
                Intent intent = new Intent(getContext(), AddEditTeamActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // While a popup is open, back only dismisses it; the dismiss listener then nulls the
        // field, so the next back press asks for exit confirmation.
        if (moreOptionsPopUp != null) {
            moreOptionsPopUp.dismiss();
        } else {
            // The activity finishes only from the confirm button of this alert.
            AlertUtils.showConfirmAlert(
                    getContext(),
                    getString(R.string.exit),
                    getString(R.string.confirm_exit),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    }
            );
        }
    }

    /**
     * When offline, the spinner is stopped here because no task will run to stop it. When online,
     * syncAll's completion callback stops it.
     */
    private SwipeRefreshLayout.OnRefreshListener onRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {

            if (!InternetUtils.isNetworkConnected(getContext())) {
                InternetUtils.showInternetAlert(getContext(), false);
                swipe_container.setRefreshing(false);
            } else {

                syncAll();
            }
        }
    };

    /**
     * The start time is kept only for the duration log; for example, 2350 ms is logged as 2.35
     * secs by the float division by 1000f.
     */
    private void syncAll() {
        final long start = System.currentTimeMillis();

        // Unlike the footer's load-more task, this one uses the two-argument constructor.
        new FetchAllDataTask(getContext(), appUser) {
            @Override
            protected void onWorkFinished(String result) {
                super.onWorkFinished(result);

                // After the sync the spinner stops and the list is requeried from the database, so
                // synced rows appear without a new launch.
                swipe_container.setRefreshing(false);
                fetchAndUpdateAdapter();

                long diff = System.currentTimeMillis() - start;
                LogM.e("FetchTask done in " + diff / 1000f + " secs");
            }
        }.execute();
    }

    @Override
    protected void onUpdateReceiver(int update, long updatedRowId, boolean justStatusUpdated) {
        super.onUpdateReceiver(update, updatedRowId, justStatusUpdated);

        // Athlete updates also reload, because each row shows its team's member count, which an
        // athlete change can alter.
        if (update == BundleParamsKey.OBJECT_TEAM || update == BundleParamsKey.OBJECT_ATHLETE) {
            // Reload the team list
            fetchAndUpdateAdapter();
        }
    }

    /**
     * Requeries every team for the customer admin id and object id of appUser on each call, rather
     * than patching the current list.
     */
    private void fetchAndUpdateAdapter() {
        List<Team> list = dbHelper.getAllTeam(appUser.getIdCustomerAdmin(), appUser.getObjectId());
        // The first call creates the adapter, adds the load-more footer only if prefUtils enables
        // it, and attaches the adapter and empty view. Later calls only pass the new list to
        // updateList and leave the footer as it is.
        if (adapter == null) {
            adapter = new ListAdapter(getContext(), list);
            if (prefUtils.isLoadMoreEnabled()) {
                adapter.setFooter(new FooterData());
            }

            listRecyclerView.setAdapter(adapter);
            listRecyclerView.setEmptyView(viewEmpty);
        } else {
            adapter.updateList(list);
        }
    }

    /**
     * An instance is given to adapter.setFooter when load more is enabled; the load-more callback
     * passes null to setFooter to take the footer away.
     */
    public class FooterData {
        private String loadMore;
    }

    //===================================================================================//

    private class ListAdapter extends DbRecyclerHeaderBaseAdapter<RecyclerView.ViewHolder, Object, Team, FooterData> {

        /**
         * Held on the adapter rather than on a holder, so a footer that is rebound while a fetch
         * runs still shows progress.
         */
        private boolean isLoadingMore;

        public ListAdapter(Context context, List<Team> list) {
            super(list, true);
        }

        /**
         * Team rows come from item_team_list; the footer row is built separately in
         * onCreateFooterViewHolder from layout_loadmore_footer.
         */
        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_team_list, parent, false);

            return new ViewHolder(view);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.layout_loadmore_footer, parent, false);

            return new FooterViewHolder(view);
        }

        /**
         * Every listener and view state is set again on each bind, because holders are recycled
         * between teams.
         */
        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder h, final int position) {

            final ViewHolder holder = (ViewHolder) h;
            final Team team = getItem(position);

            // A row tap opens AthletesActivity with the team's row id under row_id_key.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), AthletesActivity.class);
                    intent.putExtra("row_id_key", getItem(position).getRowId());
                    startActivity(intent);
                }
            });
            holder.ivMoreOptions.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showPopupOptions((ImageView) v, position);
                }
            });

            holder.tvName.setText(team.getName());
            // The options button shows for private teams and for teams created by the current
            // user. For example, a public team created by someone else gets INVISIBLE, which keeps
            // the row layout the same width.
            holder.ivMoreOptions.setVisibility(
                    team.isPrivate() || team.getIdAppUserCreatedBy().equals(appUser.getObjectId()) ?
                            View.VISIBLE :
                            View.INVISIBLE);
            // The private or public icon is drawn at the right of the member-count text; the three
            // zeros leave the left, top and bottom without a drawable.
            holder.tvAthleteCount.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    team.isPrivate() ? R.drawable.ic_private : R.drawable.ic_public, 0);

            holder.ivSyncStatus.setImageResource(MyApplication.findSyncStatusIcon(team.getStatus()));

            // 103: sync failed, tap to retry
            if (team.getStatus() == DatabaseHelper.STATUS_ERROR) {
                // The status is checked again at tap time; the first tap sets it to pending, so a
                // second tap on the same row does nothing.
                holder.ivSyncStatus.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (team.getStatus() == DatabaseHelper.STATUS_ERROR) {

                            if (!InternetUtils.isNetworkConnected(getContext())) {
                                InternetUtils.showInternetAlert(getContext(), false);
                            } else {
                                // The pending status is written to the database first, then copied
                                // to the in-memory team and its icon, and then PendingTaskService
                                // is started.
                                dbHelper.insertOrUpdateTeam(team, DatabaseHelper.STATUS_PENDING);
                                team.setStatus(DatabaseHelper.STATUS_PENDING);
                                holder.ivSyncStatus.setImageResource(MyApplication.findSyncStatusIcon(DatabaseHelper.STATUS_PENDING));
                                if (InternetUtils.isNetworkConnected(getContext())) {
                                    Intent intentService = new Intent(getContext(), PendingTaskService.class);
                                    getContext().startService(intentService);
                                }
                            }
                        }
                    }
                });
            } else {
                // Clears any retry listener that a recycled holder kept from a team whose sync had
                // failed.
                holder.ivSyncStatus.setOnClickListener(null);
            }

            // The count text is built by StringUtils.getQuantityString from the athlete count and
            // the word member.
            holder.tvAthleteCount.setText(StringUtils.getQuantityString(team.getAthleteCount(), "member"));
            DisplayImageUtils.displayTeamImage(holder.profilePicture, team.getImage());
        }

        @Override
        protected void onBindFooterViewHolder(RecyclerView.ViewHolder h, int position) {
            final FooterViewHolder holder = (FooterViewHolder) h;

            // Every bind sets the footer to the state of the load more, because a recycled holder
            // may still show progress.
            holder.showFooterProgress(isLoadingMore);

            // A tap acts only while the button is visible, so taps during the progress state
            // cannot start a second fetch.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (holder.btnLoadMore.getVisibility() == View.VISIBLE) {
                        isLoadingMore = true;
                        holder.showFooterProgress(true);

                        // Runs FetchAllDataTask with the extra arguments false and true, unlike
                        // the two-argument sync used by pull-to-refresh.
                        new FetchAllDataTask(getContext(), appUser, false, true) {
                            @Override
                            protected synchronized void onWorkFinished(String result) {
                                super.onWorkFinished(result);
                                // Clears the flag and the progress state, reloads the rows from
                                // the database, and removes the footer once prefUtils no longer
                                // enables load more.
                                isLoadingMore = false;
                                holder.showFooterProgress(false);

                                fetchAndUpdateAdapter();

                                if (!prefUtils.isLoadMoreEnabled()) {
                                    setFooter(null);
                                }
                            }
                        }.execute();
                    }
                }
            });
        }

        /**
         * Holds the views of one item_team_list row, looked up once when the holder is created.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView tvName;
            public TextView tvAthleteCount;
            public CircleImageView profilePicture;
            public ImageView ivSyncStatus, ivMoreOptions;

            public ViewHolder(ViewGroup itemView) {
                super(itemView);
                tvName = (TextView) itemView.findViewById(R.id.tvName);
                tvAthleteCount = (TextView) itemView.findViewById(R.id.tvAthleteCount);
                profilePicture = (CircleImageView) itemView.findViewById(R.id.ivProfilePicture);
                ivMoreOptions = (ImageView) itemView.findViewById(R.id.ivMoreOptions);
                ivSyncStatus = (ImageView) itemView.findViewById(R.id.ivSyncStatus);
            }
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {

            private TextView btnLoadMore;
            private LinearLayout llProgress;

            public FooterViewHolder(View itemView) {
                super(itemView);

                btnLoadMore = (TextView) itemView.findViewById(R.id.btnLoadMore);
                llProgress = (LinearLayout) itemView.findViewById(R.id.llProgress);
            }

            /**
             * The button and the progress layout always take opposite states, and INVISIBLE keeps
             * the footer's height the same in both.
             */
            public void showFooterProgress(boolean showProgress) {
                btnLoadMore.setVisibility(showProgress ? View.INVISIBLE : View.VISIBLE);
                llProgress.setVisibility(showProgress ? View.VISIBLE : View.INVISIBLE);
            }
        }

        /**
         * Builds a popup titled with the team's name and filled from team_options: item 0 edits
         * and item 1 deletes, and any other index does nothing.
         */
        private void showPopupOptions(ImageView v, final int position) {
            // The team of the tapped row, held while the popup and the password dialog are open:
            // a reload meanwhile may put another team at this position.
            final Team team = getItem(position);


            // Assigned to the field so onBackPressed can dismiss it while it is showing.
            moreOptionsPopUp = new MoreOptionsPopUp(
                    getContext(),
                    team.getName(),
                    getResources().getStringArray(R.array.team_options),
                    new MoreOptionsPopUp.OnItemClickListener() {
                        @Override
                        public void onItemClick(View v, int itemPosition) {
                            switch (itemPosition) {
                                case 0: {// Edit
                                    Intent intent = new Intent(getContext(), AddEditTeamActivity.class);
                                    intent.putExtra("row_id_key", team.getRowId());
                                    startActivity(intent);
                                    break;
                                }
                                case 1: {// Delete
                                    // The delete starts only from the dialog's onConfirm; onCancel
                                    // does nothing.
                                    new ConfirmPasswordDialog(
                                            getContext(),
                                            new ConfirmPasswordDialog.OnConfirmPasswordListener() {
                                                @Override
                                                public void onConfirm() {

                                                    // The team of the popup is used for the delete,
                                                    // the broadcast and the local removal.

                                                    progressUtils.showProgressDialog("Deleting Team...Please wait");
                                                    // The background step returns "1" after deleteTeam
                                                    // succeeds and null if it throws any exception. Only
                                                    // the null check is read afterwards: null shows the
                                                    // unknown-error alert.
                                                    new WorkerThread<String>(getContext()) {
                                                        @Override
                                                        public String onWorkInBackground() {
                                                            String result = null;
                                                            try {
                                                                new DeleteUtils(appUser, dbHelper).deleteTeam(team);
                                                                result = "1";
                                                            } catch (final Exception e) {
                                                                e.printStackTrace();
                                                            }

                                                            return result;
                                                        }

                                                        @Override
                                                        protected void onWorkFinished(String result) {
                                                            super.onWorkFinished(result);

                                                            progressUtils.dismissProgressDialog();
                                                            if (result != null) {
                                                                // Tell other screens to refresh themselves

                                                                Intent intentBroadcast = new Intent("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                                                                // The broadcast carries the object type and the
                                                                // deleted team's row id, so receivers can tell which
                                                                // kind of record changed.
                                                                intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_TEAM);
                                                                intentBroadcast.putExtra("row_id_key", team.getRowId());
                                                                sendBroadcast(intentBroadcast);

                                                                // PendingTaskService is started only when a network
                                                                // connection is present at that moment.
                                                                if (InternetUtils.isNetworkConnected(getApplicationContext())) {
                                                                    Intent intentService = new Intent(getContext(), PendingTaskService.class);
                                                                    startService(intentService);
                                                                }

                                                                // The deleted team is removed from the adapter
                                                                // directly instead of requerying. A full fetch runs
                                                                // only if the adapter has not been built yet.
                                                                if (adapter != null) {
                                                                    adapter.remove(team);
                                                                } else {
                                                                    fetchAndUpdateAdapter();
                                                                }
                                                            } else {
                                                                AlertUtils.showErrorAlert(getContext(), getString(R.string.e_unknown));
                                                            }
                                                        }
                                                    }.execute();
                                                }

                                                @Override
                                                public void onCancel() {

                                                }
                                            }).show();
                                    break;
                                }
                            }
                        }
                    });
            // Clearing the field on dismiss keeps it non-null only while the popup is showing,
            // which onBackPressed depends on.
            moreOptionsPopUp.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    moreOptionsPopUp = null;
                }
            });
            moreOptionsPopUp.show();
        }
    }
}
