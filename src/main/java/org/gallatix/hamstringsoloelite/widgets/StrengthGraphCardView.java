/*
 * Shows an athlete's left and right peak force per session as a two-line chart inside a card, with
 * a spinner to pick one exercise or all, and timescale, year, month and week spinners to narrow
 * which sessions are plotted. setAthlete or an update broadcast leads to fetchGraphData, which
 * runs a WorkerThread. The worker queries the sessions, picks a timescale, filters the sessions by
 * the selected year, month and week, and fills the label, entry, map and average fields. When the
 * work finishes, updateGraph draws the chart, or an empty message, and calls updateSpinners. Each
 * spinner change updates the selection fields and fetches again. The share button reads the same
 * fields to build a shared chart image.
 */
package org.gallatix.hamstringsoloelite.widgets;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.CardView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.gallatix.hamstringsoloelite.MyApplication;
import org.gallatix.hamstringsoloelite.PendingTaskService;
import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.adapter.MapAdapter;
import org.gallatix.hamstringsoloelite.db.AppUser;
import org.gallatix.hamstringsoloelite.db.Athlete;
import org.gallatix.hamstringsoloelite.db.DatabaseHelper;
import org.gallatix.hamstringsoloelite.db.Exercise;
import org.gallatix.hamstringsoloelite.db.SessionHeader;
import org.gallatix.hamstringsoloelite.tasks.ChartShareTask;
import org.gallatix.hamstringsoloelite.tasks.WorkerThread;
import org.gallatix.hamstringsoloelite.utils.BundleParamsKey;
import org.gallatix.hamstringsoloelite.utils.CircleImageBitmapUtils;
import org.gallatix.hamstringsoloelite.utils.CommanUtils;
import org.gallatix.hamstringsoloelite.utils.CommanUtils.Timescale;
import org.gallatix.hamstringsoloelite.utils.DateUtils;
import org.gallatix.hamstringsoloelite.utils.DisplayImageUtils;
import org.gallatix.hamstringsoloelite.utils.InternetUtils;
import org.gallatix.hamstringsoloelite.utils.LogM;
import org.gallatix.hamstringsoloelite.utils.PermissionsUtils;
import org.gallatix.hamstringsoloelite.utils.ProgressUtils;
import org.gallatix.hamstringsoloelite.utils.StringUtils;

public class StrengthGraphCardView extends CardView implements View.OnClickListener {

	private DatabaseHelper dbHelper;
	private Athlete athlete;
	private AppUser appUser;

	private Spinner spinExerciseForStrength;
	private LineChart chart;
	private TextView tvSummary;
	private LinearLayout llGraphDetails;
	private ImageView ivShare;
	private TextView tvEmpty;
	private TextView tvLeftChartLabel,tvRightChartLabel, tvChartDescription;
	private LinearLayout llOtherDetails;
	private Spinner spinTimescale;
	private Spinner spinYears;
	private Spinner spinMonths;
	private Spinner spinWeeks;
	/**
	 * The year, month and week picks use -1 for "not chosen yet"; a fetch replaces -1 with the
	 * first matching value it meets in the session list. The month holds a Calendar.MONTH value
	 * (January is 0), and the week holds a WEEK_OF_MONTH value starting at 1.
	 */
	private int selectedYear = -1;
	private int selectedMonth = -1;
	private int selectedWeek = -1;
	/**
	 * Null until the first fetch with data sets it from the span of the sessions; after that it
	 * changes only when the timescale spinner changes.
	 */
	private Timescale selectedTimescale;
	/**
	 * Rebuilt by each fetch as insertion-ordered maps from a calendar value to its spinner label;
	 * they feed the year, month and week spinners.
	 */
	private Map<Integer, String> years;
	private Map<Integer, String> months;
	private Map<Integer, String> weeks;
	/**
	 * Swallows the next selection event of the exercise spinner, so the event Spinner fires when
	 * its adapter is set, or when update() selects an item in code, is not saved as a user choice.
	 */
	private boolean skipSpinEvent = true;
	private List<Exercise> exerciseList;
	private boolean isDataAvailable = false;//Identifies if there is data to plot a graph
	/**
	 * Set by the last fetch and by updateGraph; shareChart reuses them, so a share shows whatever
	 * the chart last showed.
	 */
	private String rangeString;
	private String description;
	private float leftAverage;
	private float rightAverage;
	/**
	 * One label per kept session, in list order; both entry lists index into it, so all three
	 * always have the same length after a fetch.
	 */
	private ArrayList<String> xLabels;
	private ArrayList<Entry> leftEntries;
	private ArrayList<Entry> rightEntries;

    public StrengthGraphCardView(Context context) {
        this(context, null);
    }

    public StrengthGraphCardView(Context context, AttributeSet attrs) {
    	this(context, attrs, 0);
    }
	
	/**
	 * The layout must be inflated before initObjects, because initObjects looks up the child views
	 * by id.
	 */
	public StrengthGraphCardView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		inflate(context, R.layout.layout_strength_graph, this);
		initObjects();
	}

	/**
	 * Reacts to an app-wide update with its kind and row id: an athlete change reloads the athlete
	 * from the database only if it is the athlete on this card, and a session change refetches the
	 * graph for the current athlete.
	 */
	public void onUpdateReceiver(int update, long updatedRowId) {
		switch (update) {
		case BundleParamsKey.OBJECT_ATHLETE://Athlete updated
			if (athlete != null && athlete.getRowId() == updatedRowId) {
				athlete = dbHelper.getAthlete(athlete.getRowId());
				setAthlete(athlete);
			}
			break;
		case BundleParamsKey.OBJECT_SESSION_HEADER://Strength chart data updated
			fetchGraphData();
			break;
		default:
			break;
		}
	}
	
	/**
	 * The logged-in user read here is later written as the modifier whenever the exercise choice
	 * is saved.
	 */
	private void initObjects() {
		dbHelper = DatabaseHelper.getInstance(getContext());
		
		appUser = dbHelper.getLoginDetail();
		
		llGraphDetails = (LinearLayout) findViewById(R.id.llGraphDetails);
		llOtherDetails = (LinearLayout) findViewById(R.id.llOtherDetails);
		
		spinExerciseForStrength = (Spinner) findViewById(R.id.spinExerciseForStrength);
		spinExerciseForStrength.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if (skipSpinEvent) {
					skipSpinEvent = false;
				} else {
					LogM.i("ExerciseForRecentSession-onItemSelected: " + position );
					// Position 0 is the "all exercises" item that setExerciseList puts first, so
					// position p maps to exerciseList item p-1, and "all" is stored as an empty
					// id.
					if (position > 0) {
						athlete.setIdExerciseStrength(exerciseList.get(position-1).getObjectId());
					} else {
						athlete.setIdExerciseStrength("");
					}
					selectedYear = selectedMonth = selectedWeek = -1;//Reset: its sessions may lie in other years
					saveAthleteDetails();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		spinTimescale = (Spinner) findViewById(R.id.timescale);
		
		spinYears = (Spinner) findViewById(R.id.years);
		// The drill-down spinners stay hidden until updateSpinners decides, from the timescale and
		// the maps, which of them apply.
		spinYears.setVisibility(View.INVISIBLE);
		
		spinMonths = (Spinner) findViewById(R.id.months);
		spinMonths.setVisibility(View.INVISIBLE);
		
		spinWeeks = (Spinner) findViewById(R.id.weeks);
		spinWeeks.setVisibility(View.INVISIBLE);

		tvSummary = (TextView) findViewById(R.id.tvSummary);
		
		tvLeftChartLabel = (TextView) findViewById(R.id.tvLeftChartLabel);
		tvRightChartLabel = (TextView) findViewById(R.id.tvRightChartLabel);
		tvChartDescription = (TextView) findViewById(R.id.tvChartDescription);
		
		ivShare = (ImageView) findViewById(R.id.ivShare);
		ivShare.setOnClickListener(this);
		
		tvEmpty = (TextView) findViewById(R.id.empty);
		tvEmpty.setVisibility(View.GONE);
		
		chart = (LineChart) findViewById(R.id.chart);
		chart.getLegend().setPosition(Legend.LegendPosition.BELOW_CHART_LEFT);
		// The legend stays off because the L and R averages are shown in the card's own labels
		// instead.
		chart.getLegend().setEnabled(false);
		chart.getAxisRight().setEnabled(false);
		chart.setDrawBorders(false);
		
		// Starts empty so nothing is drawn before the first fetch completes.
		chart.setData(null);
		chart.invalidate();
	}
	
	/**
	 * Stamps the athlete with the current GMT time and the logged-in user, then stores it with
	 * pending status. It broadcasts the athlete's row id so listeners, such as onUpdateReceiver,
	 * can reload it. The pending-task service is started only when the network is connected;
	 * otherwise the row simply stays pending.
	 */
	private void saveAthleteDetails() {
		athlete.setUpdatedAtCustom(DateUtils.getCurrentGMTTimestamp());
		athlete.setIdAppUserModifiedBy(appUser.getObjectId());
		dbHelper.insertOrUpdateAthlete(athlete, DatabaseHelper.STATUS_PENDING);
		
		//Send update to frgaments/activities
		Intent intentBroadcast = new Intent("org.gallatix.hamstringsoloelite.UPDATE_ACTION");
		intentBroadcast.putExtra("update_key", BundleParamsKey.OBJECT_ATHLETE);
		intentBroadcast.putExtra("row_id_key", athlete.getRowId());
		getContext().sendBroadcast(intentBroadcast);
		
		if (InternetUtils.isNetworkConnected(getContext())) {
			Intent intentService = new Intent(getContext(), PendingTaskService.class);
			getContext().startService(intentService);
		}
	}
	
	/**
	 * Switching to a different athlete row clears the drill-down picks. Setting the same athlete
	 * again keeps them, so a refresh after a save keeps the current year, month and week.
	 */
	public void setAthlete(Athlete athlete) {
		if (this.athlete != null && athlete != null && this.athlete.getRowId() != athlete.getRowId()) {
			selectedYear = selectedMonth = selectedWeek = -1;//Reset: another athlete's sessions may lie in other years
		}
		this.athlete = athlete;
		update();
	}

	/**
	 * This should be called before an athlete is set, because update() and the share and empty
	 * texts look exercise ids up in this list. The spinner items are "all exercises" followed by
	 * each exercise name, in list order.
	 */
	public void setExerciseList(List<Exercise> exercises) {
		this.exerciseList = exercises;
		if (spinExerciseForStrength != null) {
			List<String> list = new ArrayList<String>();
			list.add(getContext().getString(R.string.all_exercises));
			for (Exercise exercise: exercises) {
				list.add(exercise.getName());
			}
			
			final ArrayAdapter<String> arrExerciseAdapter = new ArrayAdapter<String>(getContext(), 
					android.R.layout.simple_spinner_item, android.R.id.text1, list);
			arrExerciseAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	        spinExerciseForStrength.setAdapter(arrExerciseAdapter);
		}
	}

	@Override
	public void onClick(View v) {
        switch (v.getId()) {
			case R.id.ivShare:
				shareChart();
				break;
			default:
				break;
		}
	}
	
	private void shareChart() {
		// The card's context is cast to an Activity here, so the card must be placed in an
		// Activity. When the permission check fails, nothing further happens in this method.
		if (PermissionsUtils.checkPermissions((Activity) getContext(), 
				Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			final ProgressUtils progressUtils = new ProgressUtils(getContext());
			progressUtils.showProgressDialog("Preparing chart...Please wait");
			
			// Every load outcome, whether failed, cancelled or complete, ends in startShareChart.
			// That ensures the progress dialog shown above is dismissed by the share task.
			DisplayImageUtils.loadAthleteBitmap(athlete.getImage(), new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					startShareChart(null);
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						Bitmap loadedImage) {
					// A missing athlete image still shares the chart, just without the round
					// 100x100 picture, as does one that fails to load or is cancelled.
					if (loadedImage == null) {
						startShareChart(null);
					} else {
						startShareChart(new CircleImageBitmapUtils().getCircleBitmap(loadedImage, 100, 100));
					}
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					startShareChart(null);
				}
				
				// Builds an HTML summary with the exercise name in bold, using the range, averages
				// and description from the last fetch and draw. The chart view itself is passed to
				// the task.
				private void startShareChart(Bitmap loadedImage) {
					String selectedExercise;
					if (StringUtils.isEmpty(athlete.getIdExerciseStrength())) {
						selectedExercise = "<b>" + "all" + "</b> exercises";
					} else {
						selectedExercise = "<b>" + Exercise.findExerciseByObjectId(exerciseList, athlete.getIdExerciseStrength()).getName() + "</b> exercise";
					}
					
					String summary = "<p>" + athlete.getName() + "'s performance on " + rangeString + " for " + selectedExercise + "</p>";
					String leftChartDetail = "L = " + StringUtils.formatDouble(leftAverage) + " N";
					String rightChartDetail = "R = " + StringUtils.formatDouble(rightAverage) + " N";
					
					ChartShareTask chartShareTask = new ChartShareTask(getContext(), false, athlete, loadedImage, "Strength Graph", summary, null, leftChartDetail, rightChartDetail, description, null, chart) {
						@Override
						protected void onPostExecute(Uri imageUri) {
							super.onPostExecute(imageUri);
							progressUtils.dismissProgressDialog();
						}
					};
					// The argument passed to execute is built from the athlete's name,
					// "_strength_" and the current range text.
					chartShareTask.execute(athlete.getName() + "_strength_" + rangeString);
				}
			});
		}
	}
	
	/**
	 * Selects the athlete's saved exercise in the spinner, with 0 meaning all and otherwise list
	 * index plus one, and then refetches. skipSpinEvent is raised only when the selection actually
	 * changes, so that no pending flag can swallow a later real user pick.
	 */
	private void update() {
		if (athlete != null) {
			//exercise
			int selectedIndex = StringUtils.isEmpty(athlete.getIdExerciseStrength()) ? 0 : 
				Exercise.findIndexByObjectId(exerciseList, athlete.getIdExerciseStrength()) + 1;//Considering All item
			if (selectedIndex != spinExerciseForStrength.getSelectedItemPosition()) {
				skipSpinEvent = true;
				spinExerciseForStrength.setSelection(selectedIndex);
			}
			
			fetchGraphData();
		}
	}

	/**
	 * Runs after each fetch. When there is enough data, it shows the detail views, refills the
	 * spinners and builds one line per side from the prepared entries. Otherwise it hides
	 * everything except a no-data message that names the chosen exercise.
	 */
	private void updateGraph() {
		if (athlete != null && isDataAvailable) {
			spinExerciseForStrength.setEnabled(true);
			llOtherDetails.setVisibility(View.VISIBLE);
			llGraphDetails.setVisibility(View.VISIBLE);
			ivShare.setVisibility(View.VISIBLE);
			
			tvEmpty.setVisibility(View.GONE);
			chart.setVisibility(View.VISIBLE);
			
			updateSpinners();
			
			tvSummary.setText(athlete.getName() + "'s performance on " + rangeString);
			
			ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
			
			String leftChartDetail = "L = " + StringUtils.formatDouble(leftAverage) + " N";
			LineDataSet lineLeftDataSet = new LineDataSet(leftEntries, leftChartDetail);
			lineLeftDataSet.setColor(MyApplication.getColor(getContext(), R.color.left_force));
			dataSets.add(lineLeftDataSet);
			tvLeftChartLabel.setText(leftChartDetail);
			
			String rightChartDetial = "R = " + StringUtils.formatDouble(rightAverage) + " N";
			LineDataSet lineRightDataSet = new LineDataSet(rightEntries, rightChartDetial);
			lineRightDataSet.setColor(MyApplication.getColor(getContext(),R.color.right_force));
			dataSets.add(lineRightDataSet);
			tvRightChartLabel.setText(rightChartDetial);
			
			// The description gives the stronger side's lead as a percent of the stronger average.
			// For example, L 200 and R 150 give 100 - 150*100/200 = 25, so "Average Left +25 %".
			// Equal averages give +0 % and are labelled Left. Both zero gives 0, which avoids
			// dividing by zero.
			float average = leftAverage >= rightAverage ? rightAverage : leftAverage;
			float sdPer = (leftAverage == 0 && rightAverage == 0) ? 0 : 100 - (average*100/ (leftAverage >= rightAverage ? leftAverage : rightAverage));
			description = "Average " + (leftAverage >= rightAverage ? "Left" : "Right") +" +" + StringUtils.formatDouble(sdPer) + " %";
			tvChartDescription.setText(description);
				
			chart.setDescription("");
			
			// The line width is one dp; the chart converts it to pixels.
			int lineWidth = 1;
			
			for (LineDataSet set: dataSets) {
				set.setDrawValues(false);
				set.setDrawCircles(false);
				set.setLineWidth(lineWidth);
			}

			// create a data object with the datasets
			LineData data = new LineData(xLabels, dataSets);

			// set data
			chart.setData(data);
			
			chart.invalidate();

			// The x-axis animation lasts 1000 ms.
			chart.animateX(1000);
		} else {
			llOtherDetails.setVisibility(View.GONE);
			llGraphDetails.setVisibility(View.GONE);
			ivShare.setVisibility(View.GONE);
			tvSummary.setText("");
			
			chart.clear();
			
			// When a single exercise is chosen, the message gets "for <name> " inserted; with all
			// exercises the inserted text is empty.
			String exerciseName = StringUtils.isEmpty(athlete.getIdExerciseStrength()) ? "" : "for " + Exercise.findExerciseByObjectId(exerciseList, athlete.getIdExerciseStrength()).getName() + " "; 
			final String message = getContext().getString(R.string.no_data_for_strength_graph, exerciseName);
			tvEmpty.setText(message);
			chart.setNoDataText(message);
			chart.invalidate();
			
			tvEmpty.setVisibility(View.VISIBLE);
			chart.setVisibility(View.GONE);
		}
	}

	/**
	 * Each spinner's adapter and listener are created only once. On later calls, the year, month
	 * and week adapters are refilled from the new maps and reselected without animation.
	 */
	@SuppressWarnings("unchecked")
	private void updateSpinners() {
		if (spinTimescale.getAdapter() == null || !(spinTimescale.getAdapter() instanceof ArrayAdapter)) {
			ArrayAdapter<Timescale> adapter = new ArrayAdapter<CommanUtils.Timescale>(getContext(), 
							R.layout.user_details_overview_spinner_item, android.R.id.text1, CommanUtils.TIMESCALES);
			spinTimescale.setAdapter(adapter);
	        spinTimescale.setOnItemSelectedListener(new OnItemSelectedListener() {
	        	// The first callback after the listener is attached is the Spinner's own initial
	        	// selection, so it is ignored; later picks store the choice and refetch.
	        	boolean firstTime;
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	            	if (!firstTime) {
	            		firstTime = true;
	            	} else {
	            		ArrayAdapter<Timescale> adapter = (ArrayAdapter<Timescale>) parent.getAdapter();
	            		selectedTimescale = adapter.getItem(position);
	            		fetchGraphData();//Update selections
	            	}
	            }
	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	            }
	        });
	        // Shows the timescale chosen by the first fetch, which was either the span-based
	        // default or a user pick.
	        spinTimescale.setSelection(CommanUtils.findTimescaleIndex(selectedTimescale));
		} 
		
		if (spinYears.getAdapter() == null || !(spinYears.getAdapter() instanceof MapAdapter)) {
			MapAdapter<Integer, String> adapter = new MapAdapter<Integer, String>(getContext(), 
			R.layout.user_details_overview_spinner_item, android.R.id.text1, Integer.class, years);
			spinYears.setAdapter(adapter);
	        spinYears.setOnItemSelectedListener(new OnItemSelectedListener() {
	        	boolean firstTime;
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	            	if (!firstTime) {
	            		firstTime = true;
	            	} else {
	            		MapAdapter<Integer, String> adapter = (MapAdapter<Integer, String>) parent.getAdapter();
	            		// A new year clears the month and week picks, because the old month may
	            		// have no sessions in that year; the next fetch fills them with the first
	            		// month and week it meets.
	            		selectedYear = adapter.getKey(position);
	            		selectedMonth = -1;//Reset
	            		selectedWeek = -1;//Reset
	            		fetchGraphData();//Update selections
	            	}
	            }
	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	            }
	        });
		}else {
			MapAdapter<Integer, String> adapter = (MapAdapter<Integer, String>) spinYears.getAdapter();
			adapter.clear();
			adapter.putAll(years);
			// getPosition finds the row of the current key in the refilled map, so the spinner
			// follows a pick that the fetch made, such as a defaulted year.
			spinYears.setSelection(adapter.getPosition(selectedYear), false);
		}

        // Years matter only below the YEARS timescale, and the spinner is hidden when no year was
        // collected.
        if (selectedTimescale == Timescale.YEARS || years.size() == 0) {
        	spinYears.setVisibility(View.INVISIBLE);
        } else {
        	spinYears.setVisibility(View.VISIBLE);
        }
		
		if (spinMonths.getAdapter() == null || !(spinMonths.getAdapter() instanceof MapAdapter)) {
			MapAdapter<Integer, String> adapter = new MapAdapter<Integer, String>(getContext(), 
			R.layout.user_details_overview_spinner_item, android.R.id.text1, Integer.class, months);
			spinMonths.setAdapter(adapter);
	        spinMonths.setOnItemSelectedListener(new OnItemSelectedListener() {
	        	boolean firstTime;
	            @Override
	            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
	            	if (!firstTime) {
	            		firstTime = true;
	            	} else {
	            		MapAdapter<Integer, String> adapter = (MapAdapter<Integer, String>) parent.getAdapter();
	            		selectedMonth = adapter.getKey(position);
	            		selectedWeek = -1;//Reset
	            		fetchGraphData();//Update selections
	            	}
	            }
	            @Override
	            public void onNothingSelected(AdapterView<?> parent) {
	            }
	        });
		}else {
			MapAdapter<Integer, String> adapter = (MapAdapter<Integer, String>) spinMonths.getAdapter();
			adapter.clear();
			adapter.putAll(months);
			spinMonths.setSelection(adapter.getPosition(selectedMonth), false);
		}
        // Months are shown only for WEEKS and DAYS, and only if at least one month was collected.
        if (selectedTimescale == Timescale.YEARS || selectedTimescale == Timescale.MONTHS || months.size() == 0) {
        	spinMonths.setVisibility(View.INVISIBLE);
        } else {
        	spinMonths.setVisibility(View.VISIBLE);
        }
        
        
        if (spinWeeks.getAdapter() == null || !(spinWeeks.getAdapter() instanceof MapAdapter)) {
			MapAdapter<Integer, String> adapter = new MapAdapter<Integer, String>(getContext(), 
					R.layout.user_details_overview_spinner_item, android.R.id.text1, Integer.class, weeks);
			spinWeeks.setAdapter(adapter);
			spinWeeks.setOnItemSelectedListener(new OnItemSelectedListener() {
				boolean firstTime;
				@Override
				public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
					if (!firstTime) {
						firstTime = true;
					} else {
						MapAdapter<Integer, String> adapter = (MapAdapter<Integer, String>) parent.getAdapter();
						selectedWeek = adapter.getKey(position);
						fetchGraphData();//Update selections
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}else {
			MapAdapter<Integer, String> adapter = (MapAdapter<Integer, String>) spinWeeks.getAdapter();
			adapter.clear();
			adapter.putAll(weeks);
			spinWeeks.setSelection(adapter.getPosition(selectedWeek), false);
		}
        // Weeks are hidden for YEARS, MONTHS and WEEKS, so they show in DAYS mode.
        if (selectedTimescale == Timescale.YEARS || selectedTimescale == Timescale.MONTHS || selectedTimescale == Timescale.WEEKS) {
        	spinWeeks.setVisibility(View.INVISIBLE);
        } else {
        	spinWeeks.setVisibility(View.VISIBLE);
        }
	}
	
	/**
	 * Starts a worker that rebuilds all the graph fields from the database and then redraws. It
	 * reads the athlete in both its start and background steps, so an athlete must already be set.
	 */
	private void fetchGraphData() {
		WorkerThread<String> workerThread = new WorkerThread<String>(getContext()) {
			
			@Override
			public void run() {
				// One fetch at a time: each one rebuilds the same fields, which a second fetch
				// started meanwhile (a spinner refilled and picked anew) would mix up.
				synchronized (StrengthGraphCardView.this) {
					super.run();
				}
			}
			
			@Override
			protected void onWorkStarted() {
				super.onWorkStarted();
				// A status shown while the query runs; updateGraph replaces it.
				tvSummary.setText("Loading data for " + athlete.getName() + "...");
				chart.setNoDataText("Loading...");
				chart.invalidate();
			}
			
			@Override
			public String onWorkInBackground() {
				try {
					// The athlete's strength exercise id is empty when "all exercises" is chosen.
					List<SessionHeader> list = dbHelper.getAllSessionHeaderForGraph(athlete.getRowId(), athlete.getIdExerciseStrength());
					
					// At least two sessions are needed to draw a line; with fewer, the card shows
					// the no-data message.
					isDataAvailable = list.size() > 1;
					if (!isDataAvailable) {
						return null;
					}
					
					// The first pass finds the earliest and latest session start over all
					// sessions. This span sets the default timescale.
					long startTime = Long.MAX_VALUE;
					long endTime = 0;
					for (SessionHeader header: list) {
						if (header.getStartTime() < startTime) {
							startTime = header.getStartTime();
						}
						if (header.getStartTime() > endTime) {
							endTime = header.getStartTime();
						}
					}
					
					long range = endTime - startTime;
					
					// The first scale that fits is used. A span of at least one year picks YEARS,
					// at least one month picks MONTHS, at least one week picks WEEKS, and anything
					// shorter picks DAYS, with each threshold measured by CommanUtils.
					if (selectedTimescale == null || selectedTimescale == Timescale.NONE) {
						if (CommanUtils.getYears(range) >= 1) {
							selectedTimescale = Timescale.YEARS;
						} else if (CommanUtils.getMonths(range) >= 1) {
							selectedTimescale = Timescale.MONTHS;
						} else if (CommanUtils.getWeeks(range) >= 1) {
							selectedTimescale = Timescale.WEEKS;
						} else {
							selectedTimescale = Timescale.DAYS;
						}
					}
					
					// Reset, so the range text covers only the sessions that pass the year, month
					// and week filters.
					startTime = Long.MAX_VALUE;
					endTime = 0;
					
					float sumLefts = 0;
					float sumRights = 0;
										
					xLabels = new ArrayList<String>();
					leftEntries = new ArrayList<Entry>();
					rightEntries = new ArrayList<Entry>();
					
					years = new LinkedHashMap<Integer, String>();
					months = new LinkedHashMap<Integer, String>();
					weeks = new LinkedHashMap<Integer, String>();
					
					SessionHeader header;
					final Calendar calendar = Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
					// A month's first days are its week one, also where a locale counts them as week zero.
					calendar.setMinimalDaysInFirstWeek(1);
					// Each kept session becomes its own point, so two sessions in the same month
					// both get that month's label.
					for (int i = 0; i < list.size(); i++) {
						header = list.get(i);
						
						calendar.clear();
						calendar.setTimeInMillis(header.getStartTime());
						
						//years list
						if (selectedTimescale == Timescale.MONTHS || selectedTimescale == Timescale.WEEKS || selectedTimescale == Timescale.DAYS) {
							// Years are collected before filtering, so the year spinner lists
							// every year that has sessions, not just the selected one.
							int year = calendar.get(Calendar.YEAR);
							if (!years.containsKey(year)) {
								years.put(year, ""+year);
								if (selectedYear == -1) {
									selectedYear = year;
								}
							}
						}
						// Sessions outside the selected year are dropped. The months collected
						// below therefore come only from the selected year, and the weeks only
						// from the selected month.
						if ((selectedTimescale == Timescale.MONTHS || selectedTimescale == Timescale.WEEKS || selectedTimescale == Timescale.DAYS) 
								&& calendar.get(Calendar.YEAR) != selectedYear) {
								continue;//Not required
						}
						
						//months list
						if (selectedTimescale == Timescale.WEEKS || selectedTimescale == Timescale.DAYS) {
							// Calendar months are 0-based, which is why the value is used directly
							// as an index into CommanUtils.MONTHS.
							int month = calendar.get(Calendar.MONTH);
							if (!months.containsKey(month)) {
								months.put(month, CommanUtils.MONTHS[month]);
								if (selectedMonth == -1) {
									selectedMonth = month;
								}
							}
						}
						if ((selectedTimescale == Timescale.WEEKS || selectedTimescale == Timescale.DAYS) 
								&& (calendar.get(Calendar.MONTH) != selectedMonth)) {
								continue;//Not required
						}
						
						//weeks list
						if (selectedTimescale == Timescale.DAYS) {
							//Get the week number in specific month
							int week = calendar.get(Calendar.WEEK_OF_MONTH);
							// Since each week belongs to its month with at least one day,
							// WEEK_OF_MONTH starts at 1 for the week holding the 1st, so WEEKS is
							// indexed with week-1.
							if (!weeks.containsKey(week)) {
								weeks.put(week, CommanUtils.WEEKS[week-1]);
								if (selectedWeek == -1) {
									selectedWeek = week;
								}
							}
						}
						if (selectedTimescale == Timescale.DAYS && calendar.get(Calendar.WEEK_OF_MONTH) != selectedWeek) {
							continue;//Not required
						}
						
						if (selectedTimescale == Timescale.DAYS) {
							// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so the label
							// gives the weekday, not the day of the month.
							xLabels.add("Day " + calendar.get(Calendar.DAY_OF_WEEK));
						}
						if (selectedTimescale == Timescale.WEEKS) {
							int week = calendar.get(Calendar.WEEK_OF_MONTH);
							xLabels.add(CommanUtils.WEEKS[week-1]);
						}
						if (selectedTimescale == Timescale.MONTHS) {
							xLabels.add(CommanUtils.MONTHS[calendar.get(Calendar.MONTH)]);
						}
						if (selectedTimescale == Timescale.YEARS) {
							xLabels.add(""+calendar.get(Calendar.YEAR));
						}
						if (header.getStartTime() < startTime) {
							startTime = header.getStartTime();
						}
						if (header.getStartTime() > endTime) {
							endTime = header.getStartTime();
						}
						// Each entry's x index is the index of the label just added, which keeps
						// both lines aligned with the labels.
						leftEntries.add(new Entry((float) header.getMaxLeft(), xLabels.size()-1));
						sumLefts += header.getMaxLeft();
						
						rightEntries.add(new Entry((float) header.getMaxRight(), xLabels.size()-1));
						sumRights += header.getMaxRight();
					}
					
					// Averages are taken over the kept sessions only; with none kept they are 0.
					// For example, left peaks 180 and 220 average to 200.
					leftAverage = leftEntries.size() == 0 ? 0 : sumLefts/leftEntries.size();
					rightAverage = rightEntries.size() == 0 ? 0 : sumRights/rightEntries.size();
					
					// The range spans the earliest to the latest kept session, and its text leaves
					// out the year.
					rangeString = android.text.format.DateUtils.formatDateRange(getContext(), startTime, endTime, android.text.format.DateUtils.FORMAT_NO_YEAR);
					// The check is repeated after filtering, so the selected slice itself must
					// hold at least two sessions.
					isDataAvailable = leftEntries.size() > 1;
				} catch (Exception e) {
					e.printStackTrace();
					isDataAvailable = false;
				}
				return null;
			}
			
			@Override
			protected synchronized void onWorkFinished(String result) {
				super.onWorkFinished(result);
				updateGraph();
			}
		};
		workerThread.execute();
	}
}
