/*
 * Shows one athlete's profile and recorded sessions, with a drawer listing the sessions grouped by
 * day and a main area that shows either a grid of sessions or one session's chart.
 * fetchAndUpdateSliderAdapter builds the drawer list, and fetchAndUpdateAdapter reads the drawer's
 * selected position to choose what the main area shows. Back presses and update broadcasts move
 * that selection and redraw the main area. Checkbox changes and deletions write the session
 * locally, then broadcast the change and start PendingTaskService when the device is online.
 */
package org.gallatix.hamstringsoloelite.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.karumi.headerrecyclerview.HeaderSpanSizeLookup;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.gallatix.hamstringsoloelite.PendingTaskService;
import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.adapter.SessionSliderAdapter;
import org.gallatix.hamstringsoloelite.db.Athlete;
import org.gallatix.hamstringsoloelite.db.BaseDB;
import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.db.DbRecyclerSectionsBaseAdapter;
import org.gallatix.hamstringsoloelite.db.Exercise;
import org.gallatix.hamstringsoloelite.db.Header;
import org.gallatix.hamstringsoloelite.db.SessionHeader;
import org.gallatix.hamstringsoloelite.db.Team;
import org.gallatix.hamstringsoloelite.dialog.ConfirmPasswordDialog;
import org.gallatix.hamstringsoloelite.tasks.ChartShareTask;
import org.gallatix.hamstringsoloelite.tasks.WorkerThread;
import org.gallatix.hamstringsoloelite.utils.AlertUtils;
import org.gallatix.hamstringsoloelite.utils.BundleParamsKey;
import org.gallatix.hamstringsoloelite.utils.CircleImageBitmapUtils;
import org.gallatix.hamstringsoloelite.utils.DateUtils;
import org.gallatix.hamstringsoloelite.utils.DeleteUtils;
import org.gallatix.hamstringsoloelite.utils.DisplayImageUtils;
import org.gallatix.hamstringsoloelite.utils.InternetUtils;
import org.gallatix.hamstringsoloelite.utils.StringUtils;
import org.gallatix.hamstringsoloelite.widgets.HorizontalSpaceItemDecoration;
import org.gallatix.hamstringsoloelite.widgets.ListRecyclerView;
import org.gallatix.hamstringsoloelite.widgets.SessionGraphCardView;

/**
 * Keeps the drawer selection in sliderAdapter, which is the single source of what the main area
 * shows. A header position shows the grid and a session position shows the chart.
 */
public class SessionsActivity extends BaseSliderActivity {

    private ListRecyclerView listRecyclerView;
    private CircleImageView ivProfilePicture;

    private View viewEmpty;

    private ScrollView scrollSessionGraph;
    private SessionGraphCardView cvSessionGraph;

    private Athlete athlete;
    private TextView tvName, tvAddress, tvWeight, tvHeight, tvDOB, tvBodyFat;

    /**
     * Rebuilt on each grid refresh, so it never outlives the header it was built for.
     */
    private ListAdapter adapter;
    private SessionSliderAdapter sliderAdapter;

    /**
     * Loaded once in initObjects and shared by the chart card, the drawer adapter, the share text
     * and findExercise.
     */
    private List<Exercise> exerciseList;
    private Team team;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The views must be bound by initObjects before updateAll writes to them, and updateAll
        // reads athlete.getRowId(), so athlete must already be set.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sessions);
        initObjects();

        updateAll();

        leftDrawerFragment.hideTitle();
    }

    @Override
    protected void onUpdateReceiver(int update, long updatedRowId, boolean justStatusUpdated) {
        super.onUpdateReceiver(update, updatedRowId, justStatusUpdated);
        // An athlete change that is more than a status update reloads the athlete row and redraws
        // everything, because name, image and session list all depend on it.
        if (!justStatusUpdated && update == BundleParamsKey.OBJECT_ATHLETE) {
            athlete = dbHelper.getAthlete(athlete.getRowId());
            updateAll();
        } else if (update == BundleParamsKey.OBJECT_SESSION_HEADER) {
            // A full session change can add or remove rows, so the drawer list is rebuilt before
            // the main area reads the selection from it.
            if (!justStatusUpdated) {
                fetchAndUpdateSliderAdapter();
                fetchAndUpdateAdapter();
            } else {
                // A status-only 2205 comes from the sync, which stored the server id on the row:
                // the drawer's sessions, and the grid of a selected header, are reloaded so that
                // what is saved from them later keeps that id. The open chart is reloaded only
                // when the selected slider item is the session with updatedRowId.
                fetchAndUpdateSliderAdapter();
                // If the selection is a header, the grid is always reloaded. If it is a session,
                // the chart is refreshed only when that session is the updated row.
                if (sliderAdapter != null && !sliderAdapter.isHeaderPosition(sliderAdapter.getSelectedPosition())) {
                    if (sliderAdapter.getItem(sliderAdapter.getSelectedPosition()).getRowId() == updatedRowId) {
                        sliderAdapter.updateSessionForSelectedPosition(dbHelper.getSessionHeader(sliderAdapter.getItem(sliderAdapter.getSelectedPosition()).getRowId()));
                        fetchAndUpdateAdapter();
                    }
                } else {
                    fetchAndUpdateAdapter();
                }
            }
        }
    }

    @Override
    public void loadBundleExtras(Bundle extra) {
        super.loadBundleExtras(extra);
        // A team id or athlete row id of 0 or less, which includes a missing key, shows a toast
        // and leaves the screen. With a null bundle, team and athlete stay unset.
        if (extra != null) {
            long teamRowId = extra.getLong("team_id_key", 0);
            long rowId = extra.getLong("row_id_key", 0);
            if (teamRowId <= 0) {
                AlertUtils.showToast(getContext(), "Please pass proper Team Id");
                onBackPressed();
            } else if (rowId <= 0) {
                AlertUtils.showToast(getContext(), "Please pass proper Row Id of Athlete");
                onBackPressed();
            } else {
                team = dbHelper.getTeam(teamRowId);
                athlete = dbHelper.getAthlete(rowId);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_athlete_details, menu);
        // The edit item stays visible for private teams and for teams created by the current app
        // user. It is hidden only for shared teams created by someone else.
        if (!team.isPrivate() && !team.getIdAppUserCreatedBy().equals(appUser.getObjectId()))
            menu.findItem(R.id.action_edit_athlete).setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void initObjects() {
        super.initObjects();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The exercises must be loaded before the chart card gets them, because session exercise
        // ids are resolved against this list.
        exerciseList = dbHelper.getAllExercise();

        tvName = (TextView) findViewById(R.id.tvName);
        tvAddress = (TextView) findViewById(R.id.tvAddress);
        tvWeight = (TextView) findViewById(R.id.tvWeight);
        tvHeight = (TextView) findViewById(R.id.tvHeight);
        tvDOB = (TextView) findViewById(R.id.tvDOB);
        tvBodyFat = (TextView) findViewById(R.id.tvBodyFat);
        ivProfilePicture = (CircleImageView) findViewById(R.id.ivProfilePicture);

        findViewById(R.id.ivMenuDrawer).setOnClickListener(this);

        scrollSessionGraph = (ScrollView) findViewById(R.id.scrollSessionGraph);
        cvSessionGraph = (SessionGraphCardView) findViewById(R.id.cvSessionGraph);
        cvSessionGraph.setExerciseList(exerciseList);
        // Deleting from the chart card removes the selected session's row, so the selection is
        // reset to position 0 before the list is rebuilt.
        cvSessionGraph.setOnSessionChartListener(new SessionGraphCardView.OnSessionChartListener() {
            @Override
            public void onDeleted(long rowId) {
                if (sliderAdapter != null) {
                    sliderAdapter.setSelectedPosition(0);
                }
                fetchAndUpdateSliderAdapter();
                fetchAndUpdateAdapter();
            }

            @Override
            public void onShareClick(final SessionHeader session) {
                // The progress dialog is dismissed only in the share task's onPostExecute. Every
                // image-loader outcome therefore funnels into startShareChart, with a null bitmap
                // when the athlete image can't be used.
                progressUtils.showProgressDialog("Preparing chart...Please wait");
                DisplayImageUtils.loadAthleteBitmap(athlete.getImage(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        startShareChart(null);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage == null) {
                            startShareChart(null);
                        } else {
                            CircleImageBitmapUtils circleImageBitmapUtils = new CircleImageBitmapUtils();
                            // A loaded athlete image is cropped to a 100 by 100 circle for the
                            // shared chart's header.
                            startShareChart(circleImageBitmapUtils.getCircleBitmap(loadedImage, 100, 100));
                        }
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                        startShareChart(null);
                    }

                    private void startShareChart(Bitmap bitmap) {
                        // The duration is the difference of the millisecond timestamps divided by
                        // 1000f. For example, a start of 0 and an end of 4500 gives 4.5 seconds.
                        String headerText = "<p>Session Recorded on <b>" + DateUtils.SDF_FULL_DATE.format(new Date(session.getStartTime()))
                                + "</b> of duration <b>" + StringUtils.format1PDouble((session.getEndTime() - session.getStartTime()) / 1000f)
                                + "</b> seconds for <b>" + Exercise.findExerciseByObjectId(exerciseList, session.getIdExercise()).getName()
                                + "</b> exercise</p>";
                        String leftChartDetail = "Left hamstring = " + StringUtils.formatDouble(session.getMaxLeft())
                                + " (N) " + StringUtils.formatDouble(session.getLeftPickTime()) + " Sec";
                        // Ties go to "Right +" because only a strictly larger left maximum selects
                        // "Left +".
                        String middleText = (session.getMaxLeft() > session.getMaxRight() ? "Left +" : "Right +")
                                + StringUtils.formatDouble(session.getPerDiffOfMaxValues()) + "%";
                        String rightChartDetail = "Right hamstring = " + StringUtils.formatDouble(session.getMaxRight())
                                + " (N) " + StringUtils.formatDouble(session.getRightPickTime()) + " Sec";
                        // The subtitle is underlined only when the chart card has one, and is
                        // otherwise an empty string.
                        String dataSubTitle = StringUtils.isEmpty(cvSessionGraph.getDataSubtitle()) ? ""
                                : "<u>" + cvSessionGraph.getDataSubtitle() + "</u>";
                        new ChartShareTask(getContext(), false, athlete, bitmap,
                                "Session Graph",
                                headerText,
                                dataSubTitle,
                                leftChartDetail, rightChartDetail, middleText,
                                session.getNote(),
                                cvSessionGraph.getChart()) {
                            @Override
                            protected void onPostExecute(Uri uri) {
                                super.onPostExecute(uri);
                                progressUtils.dismissProgressDialog();
                            }
                        }.execute(appUser.getName() + "_" + DateUtils.SDF_TIMESTAMP.format(new Date(session.getStartTime()))
                        );
                    }
                });
            }
        });

        listRecyclerView = (ListRecyclerView) findViewById(android.R.id.list);
        listRecyclerView.setHasFixedSize(false);
        // Adds horizontal spacing of dp_10 between grid items.
        listRecyclerView.addItemDecoration(new HorizontalSpaceItemDecoration(
                getResources().getDimensionPixelOffset(R.dimen.dp_10),
                getResources().getInteger(R.integer.grid_items_athlete)));
        viewEmpty = findViewById(R.id.empty);
        // Hidden until fetchAndUpdateAdapter registers it as the list's empty view.
        viewEmpty.setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // An open drawer consumes the press first. Otherwise the selection steps back one level
        // per press: session, then its day header, then position 0, then leaving the screen.
        if (!closeIfDrawerOpen()) {
            boolean isHandled = false;
            if (sliderAdapter != null) {
                if (!sliderAdapter.isHeaderPosition(sliderAdapter.getSelectedPosition())) {
                    // Scans upward for the nearest header. calculateAndAddHeaders puts a day
                    // header before every day's first session, so a selected session always has
                    // its own day header above it. For example, in [All, Day1, s1, s2, Day2, s3]
                    // with s2 at 3 selected, i=2 is skipped and i=1 is selected.
                    for (int i = sliderAdapter.getSelectedPosition() - 1; i >= 0; i--) {
                        if (sliderAdapter.isHeaderPosition(i)) {
                            sliderAdapter.setSelectedPosition(i);
                            fetchAndUpdateAdapter();
                            isHandled = true;
                            break;
                        }
                    }
                }
                // Reached from a day header, or from a session, so a header other than position 0
                // moves to position 0. Only position 0 falls through to the default back handling.
                if (!isHandled && sliderAdapter.getSelectedPosition() != 0) {
                    sliderAdapter.setSelectedPosition(0);
                    fetchAndUpdateAdapter();
                    isHandled = true;
                }
            }
            if (!isHandled) {
                super.onBackPressed();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivMenuDrawer: {
                openDrawer();
                break;
            }
            default: {
                super.onClick(v);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean isHandled = false;
        if (id == R.id.action_edit_athlete) {
            Intent intent = new Intent(getContext(), AddEditAthleteActivity.class);
            // Uses the same two keys that loadBundleExtras reads, so the edit screen receives the
            // athlete and team row ids.
            intent.putExtra("row_id_key", athlete.getRowId());
            intent.putExtra("team_id_key", athlete.getRowIdTeam());
            startActivity(intent);
            isHandled = true;
        }
        return isHandled ? true : super.onOptionsItemSelected(item);
    }

    /**
     * Interleaves a day Header before each run of sessions that share a calendar date. Same-day
     * sessions get one header only when they are adjacent, so the input is expected to be ordered
     * by start time. An empty input gives an empty list.
     */
    private List<BaseDB> calculateAndAddHeaders(List<SessionHeader> listBase) {
        List<BaseDB> list = new ArrayList<>();

        Calendar calendar = Calendar.getInstance();

        // The year starts at 0, which no real date matches, so the first session always gets a
        // header.
        int prevYear = 0;
        int prevMonth = 0;
        int prevDay = 0;

        for (int i = 0; i < listBase.size(); i++) {
            SessionHeader session = listBase.get(i);
            calendar.setTimeInMillis(session.getStartTime());
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            if (year != prevYear || month != prevMonth || day != prevDay) {
                prevYear = year;
                prevDay = day;
                prevMonth = month;
                // Each header carries the start and end milliseconds of its day, which
                // fetchAndUpdateAdapter later uses as the query range. For example, sessions on 10
                // Mar at 09:00 and 15:00 and one on 11 Mar give [H10, s, s, H11, s].
                list.add(new Header(DateUtils.SDF_HEADER.format(calendar.getTime()),
                        DateUtils.getStartTimeInMillisOfDay(calendar.getTime()),
                        DateUtils.getEndTimeInMillisOfDay(calendar.getTime())));
            }
            list.add(session);
        }
        return list;
    }

    private void fetchAndUpdateSliderAdapter() {
        List<SessionHeader> listBase = dbHelper.getAllSessionHeader(athlete.getRowId());
        List<BaseDB> list = calculateAndAddHeaders(listBase);

        // With more than one day header, add an "All Sessions" header on top
        int countHeader = 0;
        // The "All Sessions" header is added at index 0 only when at least two day headers exist.
        // The loop breaks right after inserting because it changes the list it is iterating.
        for (BaseDB baseDB : list) {
            if (baseDB instanceof Header) {
                countHeader++;
                if (countHeader > 1) {
                    list.add(0, new Header(getString(R.string.all_sessions)));
                    break;
                }
            }
        }

        // The adapter is created once with position 0 selected and handed to the drawer. Later
        // calls replace its list so the drawer keeps the same adapter.
        if (sliderAdapter == null) {
            sliderAdapter = new SessionSliderAdapter(getContext(), list, 0, exerciseList,
                    new ListRecyclerView.OnItemClickListener() {
                        @Override
                        public void onItemClick(View view, int position) {
                            // The drawer adapter updates its own selection. This callback only
                            // closes the drawer and redraws the main area from that selection.
                            closeDrawer();
                            fetchAndUpdateAdapter();
                        }
                    });
            leftDrawerFragment.setAdapter(sliderAdapter);
        } else {
            sliderAdapter.updateList(list);
        }
    }

    /**
     * Requires sliderAdapter to exist, which is why every caller in this class rebuilds or creates
     * it first. INVISIBLE is used rather than GONE, so the hidden view keeps its place in the
     * layout.
     */
    private void fetchAndUpdateAdapter() {
        if (!sliderAdapter.isHeaderPosition(sliderAdapter.getSelectedPosition())) {
            scrollSessionGraph.setVisibility(View.VISIBLE);
            cvSessionGraph.setSession((SessionHeader) sliderAdapter.getItem(sliderAdapter.getSelectedPosition()));
            listRecyclerView.setVisibility(View.INVISIBLE);
        } else {
            scrollSessionGraph.setVisibility(View.INVISIBLE);
            listRecyclerView.setVisibility(View.VISIBLE);
            Header header = (Header) sliderAdapter.getItem(sliderAdapter.getSelectedPosition());
            // Queries only sessions whose range falls inside the selected header's from and to
            // times.
            List<SessionHeader> listBase = dbHelper.getAllSessionHeader(athlete.getRowId(),
                    header.getFrom(), header.getTo());
            // A header whose range is now empty, for example after a delete, falls back to
            // position 0 and redraws once. If position 0 is also empty, onBackPressed is called,
            // which closes an open drawer or otherwise leaves the screen.
            if (listBase.size() <= 0) {
                if (sliderAdapter.getSelectedPosition() != 0) {
                    sliderAdapter.setSelectedPosition(0);
                    fetchAndUpdateAdapter();
                } else {
                    onBackPressed();
                }
            } else {
                List<BaseDB> list = calculateAndAddHeaders(listBase);
                adapter = new ListAdapter(getContext(), list);
                final GridLayoutManager lLayout = new GridLayoutManager(getContext(),
                        getContext().getResources().getInteger(R.integer.grid_items_session));
                // HeaderSpanSizeLookup makes header rows span the full row of the
                // grid_items_session columns while sessions take one cell each.
                HeaderSpanSizeLookup headerSpanSizeLookup = new HeaderSpanSizeLookup(adapter, lLayout);
                lLayout.setSpanSizeLookup(headerSpanSizeLookup);
                listRecyclerView.setLayoutManager(lLayout);
                listRecyclerView.setAdapter(adapter);
                listRecyclerView.setEmptyView(viewEmpty);
            }
        }
    }

    private void updateAthleteDetails() {
        if (athlete != null) {
            tvName.setText(athlete.getName());

            // The date of birth shows as "-" when unset, or as the display date followed by the
            // age in years.
            SpannableString dob = StringUtils.getKeyValueSpan(getString(R.string.dob),
                    athlete.getDOB() == null ? "-" : DateUtils.getDisplayDate(athlete.getDOB())
                            + " (" + DateUtils.getAge(athlete.getDOB()) + " years)");

            // Without an address, the DOB line moves into the address slot and the separate DOB
            // view is hidden, so no blank line is shown.
            if (StringUtils.isEmpty(athlete.getAddress())) {
                tvAddress.setText(dob);
                tvDOB.setVisibility(View.GONE);
            } else {
                tvAddress.setText(athlete.getAddress());
                tvDOB.setText(dob);
                tvDOB.setVisibility(View.VISIBLE);
            }

            // Tablets get the full string labels and other devices get the short "Wt", "Ht" and
            // "BF" labels.
            tvWeight.setText(StringUtils.getKeyValueSpan(isTablet ? getString(R.string.weight) : "Wt",
                    athlete.getWeight() + " kg"));
            tvHeight.setText(StringUtils.getKeyValueSpan(isTablet ? getString(R.string.height) : "Ht",
                    athlete.getHeight() + " m"));
            tvBodyFat.setText(StringUtils.getKeyValueSpan(isTablet ? getString(R.string.body_fat) : "BF",
                    athlete.getBodyFat() + " %"));

            DisplayImageUtils.displayAthleteImage(ivProfilePicture, athlete.getImage());
        }
    }

    private void updateAll() {
        updateAthleteDetails();
        // The drawer list must be built before the main area, because fetchAndUpdateAdapter reads
        // the drawer's selected position.
        fetchAndUpdateSliderAdapter();
        fetchAndUpdateAdapter();
    }

    /**
     * Returns null when the exercise list is missing, the id is empty, or no exercise has that
     * object id.
     */
    private Exercise findExercise(String objectId) {
        if (exerciseList != null && !StringUtils.isEmpty(objectId)) {
            for (Exercise exercise : exerciseList) {
                if (exercise.getObjectId().equals(objectId)) {
                    return exercise;
                }
            }
        }
        return null;
    }

    private void saveSessionDetails(SessionHeader session) {
        // Stamps the GMT modification time and the current app user, then stores the row as
        // pending so the sync can send it later.
        session.setUpdatedAtCustom(DateUtils.getCurrentGMTTimestamp());
        session.setIdAppUserModifiedBy(appUser.getObjectId());
        dbHelper.insertOrUpdateSessionHeader(session, DatabaseHelper.STATUS_PENDING);

        // update broadcast sent
        Intent intentBroadcast = new Intent("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
        // The broadcast carries the session's row id so receivers can tell which row changed.
        intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_SESSION_HEADER);
        intentBroadcast.putExtra("row_id_key", session.getRowId());
        sendBroadcast(intentBroadcast);

        // The service is started only when online. Offline, the row simply stays pending in the
        // database.
        if (InternetUtils.isNetworkConnected(getContext())) {
            Intent intentService = new Intent(getContext(), PendingTaskService.class);
            getContext().startService(intentService);
        }
    }

    private class ListAdapter extends DbRecyclerSectionsBaseAdapter {

        public ListAdapter(Context context, List<BaseDB> list) {
            super(list, true);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_session_list, parent, false);
            return new ViewHolder(view);
        }

        @Override
        protected void onBindItemViewHolder(RecyclerView.ViewHolder h, final int position) {
            // Only session rows reach this method. Headers are bound in onBindHeaderViewHolder.
            final SessionHeader session = (SessionHeader) getItem(position);

            final ViewHolder holder = (ViewHolder) h;

            holder.ivChartPreview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping a preview selects that session in the drawer, and the redraw then
                    // switches the main area from the grid to that session's chart.
                    sliderAdapter.setSelectedSession(session.getRowId());
                    fetchAndUpdateAdapter();
                }
            });

            boolean isImageviewInit = false;
            // A zero-size view has not been laid out yet, so drawing the chart is postponed until
            // it has a size.
            if (holder.ivChartPreview.getWidth() > 0 || holder.ivChartPreview.getHeight() > 0) {
                isImageviewInit = true;
            }

            if (isImageviewInit) {
                DisplayImageUtils.displayChart(holder.ivChartPreview, session);
            } else {
                // Draw the chart preview once the view has been laid out
                holder.ivChartPreview.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                    @Override
                    public void onLayoutChange(View v, int left, int top,
                                               int right, int bottom, int oldLeft,
                                               int oldTop, int oldRight,
                                               int oldBottom) {
                        DisplayImageUtils.displayChart(holder.ivChartPreview, session);
                        // The listener removes itself so the chart is drawn once, not again on
                        // every later layout change of the recycled view.
                        holder.ivChartPreview.removeOnLayoutChangeListener(this);
                    }
                });
            }

            holder.tvDate.setText(DateUtils.getTimeString(session.getStartTime()));
            holder.tvAverageTime.setText(StringUtils.formatDouble(session.getAverageTime()) + "s");
            holder.tvMaxDiffPer.setText(StringUtils.formatDouble(session.getPerDiffOfMaxValues()) + "%");
            holder.tvExercise.setText(findExercise(session.getIdExercise()).getName());

            // The previous listener is cleared before setting the state, so a recycled holder's
            // old listener does not fire and save a different session.
            holder.cbSelected.setOnCheckedChangeListener(null);
            holder.cbSelected.setChecked(session.isSelected());
            holder.cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    Log.e("log_tag", "onCheckedChanged: " + b);
                    session.setSelected(b);
                    // Each toggle saves the row as pending and sends the update broadcast.
                    saveSessionDetails(session);
                    notifyDataSetChanged();
                }
            });

            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Deletion runs only after the password dialog confirms it, and the work is
                    // done off the main thread by WorkerThread.
                    new ConfirmPasswordDialog(SessionsActivity.this.getContext(), new ConfirmPasswordDialog.OnConfirmPasswordListener() {
                        @Override
                        public void onConfirm() {
                            progressUtils.showProgressDialog("Deleting Session...Please wait");
                            new WorkerThread<String>(SessionsActivity.this.getContext()) {
                                @Override
                                public String onWorkInBackground() {
                                    String queryResult = null;
                                    try {
                                        new DeleteUtils(appUser, dbHelper).deleteSessionHeader(session);
                                        // "1" marks success. Any exception leaves the result null,
                                        // which onWorkFinished reports as an unknown error.
                                        queryResult = "1";
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return queryResult;
                                }

                                @Override
                                protected void onWorkFinished(String result) {
                                    super.onWorkFinished(result);
                                    progressUtils.dismissProgressDialog();
                                    if (result != null) {
                                        // update broadcast sent
                                        Intent intentBroadcast = new Intent("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
                                        intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_SESSION_HEADER);
                                        intentBroadcast.putExtra("row_id_key", session.getRowId());
                                        SessionsActivity.this.sendBroadcast(intentBroadcast);

                                        if (InternetUtils.isNetworkConnected(getContext())) {
                                            Intent intentService = new Intent(getContext(), PendingTaskService.class);
                                            getContext().startService(intentService);
                                        }

                                        // The redraw re-queries the selected header's range. If
                                        // that day is now empty, fetchAndUpdateAdapter moves the
                                        // selection to position 0.
                                        fetchAndUpdateAdapter();
                                    } else {
                                        AlertUtils.showErrorAlert(getContext(),
                                                getContext().getString(R.string.e_unknown));
                                    }
                                }
                            }.execute();
                        }

                        @Override
                        public void onCancel() {

                        }
                    }).show();
                }
            });
        }

        @Override
        protected void onBindHeaderViewHolder(RecyclerView.ViewHolder h, int position) {
            super.onBindHeaderViewHolder(h, position);
            DbRecyclerSectionsBaseAdapter.HeaderHolder holder = (DbRecyclerSectionsBaseAdapter.HeaderHolder) h;
            // Centres the day title in its full-width header row.
            holder.tvTitle.setGravity(Gravity.CENTER);
        }

        /**
         * Caches the views of one item_session_list row so binding does not repeat findViewById.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView ivChartPreview, ivDelete;
            private TextView tvDate, tvAverageTime, tvMaxDiffPer, tvExercise;
            private CheckBox cbSelected;

            public ViewHolder(ViewGroup itemView) {
                super(itemView);
                ivChartPreview = (ImageView) itemView.findViewById(R.id.ivChartPreview);
                tvDate = (TextView) itemView.findViewById(R.id.tvDate);
                ivDelete = (ImageView) itemView.findViewById(R.id.ivDelete);
                tvAverageTime = (TextView) itemView.findViewById(R.id.tvAverageTime);
                tvMaxDiffPer = (TextView) itemView.findViewById(R.id.tvMaxDiffPer);
                tvExercise = (TextView) itemView.findViewById(R.id.tvExercise);
                cbSelected = (CheckBox) itemView.findViewById(R.id.cbSelected);
            }
        }

    }

}
