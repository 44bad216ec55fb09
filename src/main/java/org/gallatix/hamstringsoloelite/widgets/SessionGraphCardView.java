/*
 * Shows one session's graph, titled with its start date and time, and offers a manual sync of that
 * session and its readings. The sync saves the header's Parse object and then each reading's Parse
 * object, and writes every result back to the local database as complete. Both tasks run on
 * WorkerThread: onWorkInBackground does the saving and file work, and onWorkFinished dismisses the
 * progress dialog and shows an alert. If the sync fails and write-storage permission is held, a
 * second task writes the session and its readings as JSON into the public Downloads folder. Both
 * tasks use session, dbHelper and progressUtils from the base class.
 */
package org.gallatix.hamstringsoloelite.widgets;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.db.SessionData;
import org.gallatix.hamstringsoloelite.db.SessionHeader;
import org.gallatix.hamstringsoloelite.parse.SessionDataParse;
import org.gallatix.hamstringsoloelite.parse.SessionHeaderParse;
import org.gallatix.hamstringsoloelite.tasks.WorkerThread;
import org.gallatix.hamstringsoloelite.utils.AlertUtils;
import org.gallatix.hamstringsoloelite.utils.DateUtils;
import org.gallatix.hamstringsoloelite.utils.InternetUtils;
import org.gallatix.hamstringsoloelite.utils.PermissionsUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class SessionGraphCardView extends BaseSessionGraph {

    private OnSessionChartListener mListener;

    private TextView tvTitle;

    public void setOnSessionChartListener(OnSessionChartListener mListener) {
        this.mListener = mListener;
    }

    public SessionGraphCardView(Context context) {
        this(context, null);
    }

    public SessionGraphCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SessionGraphCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        inflate(context, R.layout.layout_session_graph, this);
        initObjects();
    }

    public void initObjects() {
        super.initObjects();

        // Kept as a field because update() sets it each time the session is shown.
        tvTitle = (TextView) findViewById(R.id.tvTitle);

        // The header share icon is hidden here, and sharing goes through btnShare instead.
        findViewById(R.id.ivShare).setVisibility(GONE);
        findViewById(R.id.btnShare).setOnClickListener(this);
        findViewById(R.id.btnManualSync).setOnClickListener(this);
    }

    @Override
    public void onSessionDeleted() {
        super.onSessionDeleted();
        if (mListener != null) {
            mListener.onDeleted(session.getRowId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnShare:
                if (mListener != null) {
                    mListener.onShareClick(session);
                }
                break;
            case R.id.btnManualSync:
                // The sync does not depend on the listener, so it runs even when none is set.
                startSyncData(session);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    public void update() {
        super.update();

        // getStartTime is used as epoch milliseconds and formatted with SDF_FULL_DATE.
        tvTitle.setText(DateUtils.SDF_FULL_DATE.format(new Date(session.getStartTime())));
    }

    private void startSyncData(final SessionHeader session) {

        // With no network the method returns before any progress dialog opens, so there is nothing
        // to dismiss.
        if (!InternetUtils.isNetworkConnected(getContext())) {
            InternetUtils.showInternetAlert(getContext(), false);
            return;
        }

        progressUtils.showProgressDialog("Syncing data...Please wait");

        WorkerThread<String> thread = new WorkerThread<String>(getContext()) {
            @Override
            public String onWorkInBackground() {
                // null tells onWorkFinished that the sync failed. The status becomes "success"
                // only after every step below has finished without throwing.
                String status = null;

                try {

                    //Save Session

                    SessionHeaderParse sessionParse = session.getParseObject();
                    sessionParse.setUpdatedAtCustom(DateUtils.getCurrentGMTTimestamp());
                    sessionParse.save();

                    // The header is refreshed from the saved object before its local row is marked
                    // complete. The readings below take their header link from
                    // session.getObjectId().
                    session.setDataFromParseObject(sessionParse);

                    dbHelper.insertOrUpdateSessionHeader(session, DatabaseHelper.STATUS_COMPLETE);

                    //Save SessionData

                    List<SessionData> sessionDataList = dbHelper.getAllSessionData(session.getRowId());
                    List<SessionDataParse> sessionDataParseList = new ArrayList<>();

                    for (SessionData sessionData : sessionDataList) {
                        // Each reading is linked to the header's objectId before its Parse object
                        // is built, so the saved readings point at the saved header.
                        sessionData.setIdSessionHeader(session.getObjectId());
                        sessionDataParseList.add(sessionData.getParseObject());
                    }

                    // The readings are saved as one batch. If this throws, the header has already
                    // been stored locally as complete, while the readings keep their earlier local
                    // state.
                    SessionDataParse.saveAll(sessionDataParseList);

                    // Both lists were filled in the same order, so index i pairs a local reading
                    // with its saved object. For example, the third local reading takes its data
                    // from the third saved object.
                    for (int i = 0; i < sessionDataParseList.size(); i++) {
                        SessionData sessionData = sessionDataList.get(i);
                        sessionData.setDataFromParseObject(sessionDataParseList.get(i));
                        dbHelper.insertOrUpdateSessionData(sessionData, DatabaseHelper.STATUS_COMPLETE);
                    }

                    status = "success";
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return status;
            }

            @Override
            protected void onWorkFinished(String status) {
                super.onWorkFinished(status);

                progressUtils.dismissProgressDialog();

                if (status != null) {
                    AlertUtils.showSuccessAlert(getContext(), getContext().getString(R.string.sync_successfully));
                } else {
                    // The cast needs the view to sit in an Activity. Without write permission
                    // nothing more is shown once the dialog closes.
                    if (PermissionsUtils.checkPermissions((Activity) getContext(), "android.permission.WRITE_EXTERNAL_STORAGE")) {
                        generateReportForSyncFail(session);
                    }
                }
            }
        };
        thread.start();
    }

    public void generateReportForSyncFail(final SessionHeader session) {

        progressUtils.showProgressDialog("Please wait..");

        WorkerThread<String> thread = new WorkerThread<String>(getContext()) {
            // This field carries the file path from the background step to onWorkFinished. It
            // stays null if the work fails before the file is created.
            File jsonFile;

            @Override
            public String onWorkInBackground() {
                String status = null;
                try {

                    JSONObject jOSession = new JSONObject();

                    SessionHeaderParse sessionParse = session.getParseObject();
                    // An empty string is written when the header has no objectId yet, for example
                    // when it was never saved.
                    jOSession.put("objectId", sessionParse.getObjectId() != null ? sessionParse.getObjectId() : "");

                    Set<String> keySets = sessionParse.keySet();
                    // Each key of the object is copied into the JSON as it is, under the same
                    // name.
                    for (String key : keySets) {
                        jOSession.put(key, sessionParse.get(key));
                    }

                    //Session Data
                    List<SessionData> sessionDataList = dbHelper.getAllSessionData(session.getRowId());
                    // A null list leaves out the sessionDataList key altogether, while an empty
                    // list writes an empty array.
                    if (sessionDataList != null) {
                        JSONArray jsonArray = new JSONArray();

                        for (SessionData sessionData : sessionDataList) {
                            SessionDataParse sessionDataParse = sessionData.getParseObject();
                            JSONObject joReading = new JSONObject();
                            joReading.put("objectId", sessionDataParse.getObjectId() != null ? sessionDataParse.getObjectId() : "");

                            Set<String> keySetsReading = sessionDataParse.keySet();
                            for (String key : keySetsReading) {
                                joReading.put(key, sessionDataParse.get(key));
                            }
                            jsonArray.put(joReading);
                        }

                        jOSession.put("sessionDataList", jsonArray);
                    }

                    // The name uses the current local time down to the second, so two reports made
                    // in the same second get the same name and the later write replaces the
                    // earlier.
                    jsonFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
                            "Session_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".json");

                    FileWriter fw = new FileWriter(jsonFile);
                    BufferedWriter bw = new BufferedWriter(fw);
                    // finally closes the writer even if write throws, and the exception still
                    // reaches the outer catch.
                    try {
                        bw.write(jOSession.toString());
                    } finally {
                        bw.close();
                    }

                    // onWorkFinished only checks whether the status is null, never what it says.
                    status = "sucess";

                } catch (Exception e) {
                    e.printStackTrace();
                }

                return status;
            }

            @Override
            protected void onWorkFinished(String status) {
                super.onWorkFinished(status);

                progressUtils.dismissProgressDialog();

                // Success also needs the file to exist on disk. The message names the file so the
                // user can find it in Downloads.
                if (status != null && jsonFile != null && jsonFile.isFile()) {
                    AlertUtils.showSimpleAlert(getContext(), getContext().getString(R.string.send_session_report_instruction, jsonFile.getName()));
                } else {
                    AlertUtils.showErrorAlert(getContext(), getContext().getString(R.string.e_unknown));
                }
            }
        };

        thread.start();
    }

    /**
     * A host implements this to learn of deletion and share requests; syncing is handled inside
     * the view.
     */
    public interface OnSessionChartListener {
        public void onDeleted(long rowId);

        public void onShareClick(SessionHeader session);
    }
}
