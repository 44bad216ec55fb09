/*
 * Shows a full-screen dialog that lists a session's exercise results with checkboxes, a delete
 * toggle with undo on each row, and an editable session note. Rows marked for deletion are tracked
 * in hashMapDeleted under their sort order, but checkbox changes are written straight into the
 * ExercisesForSession objects passed in, so they stay in the caller's list even after Discard. On
 * Save, if every row is marked deleted, the user confirms and onDelete is called. Otherwise Save
 * requires at least one selected row that is not deleted, then writes the note into the session
 * and passes the deleted map to onSave. Discard only dismisses the dialog.
 */
package org.gallatix.hamstringsoloelite.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.CardView;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.db.DbRecyclerBaseAdapter;
import org.gallatix.hamstringsoloelite.db.ExercisesForSession;
import org.gallatix.hamstringsoloelite.db.SessionHeader;
import org.gallatix.hamstringsoloelite.utils.AlertUtils;
import org.gallatix.hamstringsoloelite.utils.ProgressUtils;
import org.gallatix.hamstringsoloelite.utils.StringUtils;
import org.gallatix.hamstringsoloelite.widgets.ListRecyclerView;
import org.gallatix.hamstringsoloelite.widgets.VerticalSpaceItemDecoration;

public class SelectExercisesDialog {

    /**
     * Only shown as the number in the alert message, for both of its placeholders; this class does
     * not enforce the count itself.
     */
    public static final int MAX_EXERCISE_LIMIT = 15;

    private Dialog dialog;

    private ProgressUtils progressUtils;

    private List<ExercisesForSession> exercisesForSessionList;
    /**
     * Keyed by getSortOrder, so two exercises with the same sort order would share one entry and
     * be marked or unmarked together.
     */
    private HashMap<Integer, ExercisesForSession> hashMapDeleted = new HashMap<>();

    private Adapter adapter;
    private ListRecyclerView listRecyclerView;
    
    private EditText edtNote;

    /**
     * The session must be non-null because its note is read here, while a null exercise list is
     * replaced by an empty one; isLimitExceed only controls whether the alert text is shown.
     */
    public SelectExercisesDialog(final Context context, int topMargin, boolean isLimitExceed, final SessionHeader session, List<ExercisesForSession> exercisesForSessionList, final OnSaveListener listener) {
        this.exercisesForSessionList = exercisesForSessionList;

        this.progressUtils = new ProgressUtils(context);
        
        dialog = new Dialog(context, R.style.FullScreenDialogTheme);

        ViewGroup layout = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.dialog_select_exercises, null);

        dialog.setContentView(layout);

        dialog.setTitle("");
        // Back press cannot close the dialog, so it closes only through Discard, a successful
        // Save, or a confirmed delete.
        dialog.setCancelable(false);

        CardView cvContent = (CardView) layout.findViewById(R.id.cvContent);
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) cvContent.getLayoutParams();
        // Pushes the card down by the action bar height plus the caller's offset: with a layout
        // margin of 10px, a 168px action bar and topMargin 20, the card starts 198px down.
        llp.topMargin += (getActionBarHeight(context) + topMargin);

        if (isLimitExceed) {
            layout.findViewById(R.id.tvAlertTitle).setVisibility(View.VISIBLE);
            layout.findViewById(R.id.tvAlertMessage).setVisibility(View.VISIBLE);
            
            ((TextView) layout.findViewById(R.id.tvAlertMessage)).setText(context.getString(R.string.message_limited_exercise, MAX_EXERCISE_LIMIT, MAX_EXERCISE_LIMIT));
        }else {
            layout.findViewById(R.id.tvAlertTitle).setVisibility(View.GONE);
            layout.findViewById(R.id.tvAlertMessage).setVisibility(View.GONE);
        }
        
        edtNote = (EditText) layout.findViewById(R.id.edtNote);
        if (!StringUtils.isEmpty(session.getNote())) {
        	edtNote.setText(session.getNote());
		}
        
        layout.findViewById(R.id.btnDiscard).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialog != null) {
                    // The note edit is dropped, but checkbox changes already stored on the
                    // exercise objects remain.
                    dialog.dismiss();
                }
            }
        });
        
        layout.findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Equal sizes mean every row is marked deleted: for example, three exercises with
                // three marked lead to the delete-session branch, and an empty list (0 == 0) does
                // too.
                if (hashMapDeleted.size() != SelectExercisesDialog.this.exercisesForSessionList.size()) {
                    boolean isAnySelected = false;
                    for (ExercisesForSession exercisesForSession : SelectExercisesDialog.this.exercisesForSessionList) {
                        // Rows marked deleted do not count, even when their checkbox is still
                        // checked.
                        if (!hashMapDeleted.containsKey(exercisesForSession.getSortOrder())) {
                            if (exercisesForSession.isSelected()) {
                                isAnySelected = true;
                                break;
                            }
                        }
                    }
                    
                    if (!isAnySelected) {
                        // The dialog stays open so the user can pick an exercise.
                        AlertUtils.showErrorAlert(context, context.getString(R.string.e_no_exercise_selected));
                    }else {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        
                        // The note is written into the session before the listener runs, so onSave
                        // already sees the new note.
                        session.setNote(edtNote.getText().toString());
                        if (listener != null) {
                            // Passes the live map itself, keyed by sort order, holding the rows
                            // marked deleted.
                            listener.onSave(hashMapDeleted);
                        }
                    }
                }else {
                    AlertUtils.showConfirmAlert(context,
                            context.getString(R.string.delete),
                            context.getString(R.string.confirm_delete_session),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // onDelete runs only from the confirmation callback, and this
                                    // dialog closes after it.
                                    if (listener != null) {
                                        listener.onDelete();
                                    }

                                    if (SelectExercisesDialog.this.dialog != null) {
                                        SelectExercisesDialog.this.dialog.dismiss();
                                    }
                                }
                            });
                }
            }
        });

        listRecyclerView = (ListRecyclerView) layout.findViewById(android.R.id.list);

        listRecyclerView.setHasFixedSize(false);
        // use a linear layout manager
        listRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        listRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // Adds a 5dp gap between rows.
        listRecyclerView.addItemDecoration(new VerticalSpaceItemDecoration(context.getResources().getDimensionPixelOffset(R.dimen.dp_5)));

        fetchAndUpdateAdapter();

        Window window = dialog.getWindow();
        // A transparent window background leaves only the layout's own views visible.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    
    /**
     * Looks up the platform's navigation_bar_height dimension by name and returns it only when
     * that resource exists and the device has no permanent menu key; otherwise it returns 0.
     */
    public int getNavigationBarHeight(Context context) {
        boolean hasMenuKey = ViewConfiguration.get(context).hasPermanentMenuKey();
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        
        if (id > 0 && !hasMenuKey) {
            return context.getResources().getDimensionPixelSize(id);
        }

        return 0;
    }

    /**
     * Resolves the theme's actionBarSize attribute and converts that complex dimension to pixels
     * for the current display, or returns 0 when the theme does not supply it.
     */
    public int getActionBarHeight(Context context) {
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        
        return actionBarHeight;
    }

    /**
     * Same name lookup for the platform's status_bar_height, giving 0 when the resource is not
     * found.
     */
    public int getStatusBarHeight(Context c) {
        int result = 0;
        int resourceId = c.getResources().getIdentifier("status_bar_height", "dimen", "android");
        
        if (resourceId > 0) {
            result = c.getResources().getDimensionPixelSize(resourceId);
        }
        
        return result;
    }

    private void fetchAndUpdateAdapter() {

        // Ensures that the adapter and the Save size check always have a list, even if it is
        // empty.
        if (exercisesForSessionList == null) {
            exercisesForSessionList = new ArrayList<>();
        }

        // The first call creates the adapter and attaches it; later calls push the list into the
        // existing adapter.
        if (adapter == null) {
            adapter = new Adapter(exercisesForSessionList);
            listRecyclerView.setAdapter(adapter);
        } else {
            adapter.updateList(exercisesForSessionList);
        }
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
    
    private class Adapter extends DbRecyclerBaseAdapter<Adapter.ViewHolder, ExercisesForSession> {

        public Adapter(List<ExercisesForSession> list) {
            super(list, true);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            ViewGroup view = (ViewGroup) LayoutInflater.from(parent.getContext()).inflate(R.layout.item_session_exercise_list, parent, false);

            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final ExercisesForSession exercise = getItem(position);

            // Numbering is 1-based for display.
            holder.tvNumber.setText("" + (position + 1));

            String leftChartDetail = "Left hamstring = " + StringUtils.formatDouble(exercise.getMaxLeft()) + " (N) " + StringUtils.formatDouble(exercise.getLeftPickTime()) + "s";
            holder.tvLeftChartLabel.setText(leftChartDetail);

            String rightChartDetail = "Right hamstring = " + StringUtils.formatDouble(exercise.getMaxRight()) + " (N) " + StringUtils.formatDouble(exercise.getRightPickTime()) + "s";
            holder.tvRightChartLabel.setText(rightChartDetail);

            // Ties are labelled "Right +"; with maxLeft 120 and maxRight 100 the text is "Left +"
            // followed by getPerDiffOfMaxValues and "%".
            String desc = (exercise.getMaxLeft() > exercise.getMaxRight() ? "Left +" : "Right +") + StringUtils.formatDouble(exercise.getPerDiffOfMaxValues()) + "%";
            holder.tvChartDescription.setText(desc);

            // The old listener is cleared before setChecked, so a recycled view does not write
            // this item's state into the item it showed before.
            holder.cbSelected.setOnCheckedChangeListener(null);
            holder.cbSelected.setChecked(exercise.isSelected());

            holder.cbSelected.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                    // Stores the checkbox state directly on the exercise, which is what the Save
                    // check reads.
                    getItem(position).setSelected(b);
                }
            });

            // Deleted rows show the llDeleted overlay, hide the delete icon while keeping its
            // space (INVISIBLE), and lock the checkbox.
            boolean isDeleted = hashMapDeleted.containsKey(exercise.getSortOrder());
            holder.llDeleted.setVisibility(isDeleted ? View.VISIBLE : View.GONE);
            holder.ivDelete.setVisibility(isDeleted ? View.INVISIBLE : View.VISIBLE);
            holder.cbSelected.setEnabled(isDeleted ? false : true);

            if (isDeleted) {
                holder.itemView.setOnClickListener(null);
                holder.ivDelete.setOnClickListener(null);

                holder.tvUndo.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hashMapDeleted.containsKey(exercise.getSortOrder())) {
                            hashMapDeleted.remove(exercise.getSortOrder());
                        }

                        // Rebinds every row, so this row gets its normal listeners back and the
                        // overlay is hidden.
                        notifyDataSetChanged();
                    }
                });
            } else {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!hashMapDeleted.containsKey(exercise.getSortOrder())) {
                            // Toggling the checkbox fires its listener, which stores the new
                            // selection on the exercise.
                            holder.cbSelected.setChecked(!holder.cbSelected.isChecked());
                        }
                    }
                });

                holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hashMapDeleted.containsKey(exercise.getSortOrder())) {
                            hashMapDeleted.remove(exercise.getSortOrder());
                        } else {
                            hashMapDeleted.put(exercise.getSortOrder(), exercise);
                        }

                        // Rebinds every row so the overlay, the icon and the listeners all match
                        // the new deleted state.
                        notifyDataSetChanged();
                    }
                });

                // Clears any undo listener left on a recycled view from a row that was marked
                // deleted.
                holder.tvUndo.setOnClickListener(null);
            }
        }

        /**
         * Caches each row's views once, so binding does not search the layout again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView tvNumber, tvLeftChartLabel, tvRightChartLabel, tvChartDescription, tvUndo;
            public CheckBox cbSelected;
            public ImageView ivDelete;
            public LinearLayout llDeleted;

            public ViewHolder(ViewGroup itemView) {
                super(itemView);

                tvNumber = (TextView) itemView.findViewById(R.id.tvNumber);
                tvLeftChartLabel = (TextView) itemView.findViewById(R.id.tvLeftChartLabel);
                tvRightChartLabel = (TextView) itemView.findViewById(R.id.tvRightChartLabel);
                tvChartDescription = (TextView) itemView.findViewById(R.id.tvChartDescription);

                tvUndo = (TextView) itemView.findViewById(R.id.tvUndo);

                cbSelected = (CheckBox) itemView.findViewById(R.id.cbSelected);
                ivDelete = (ImageView) itemView.findViewById(R.id.ivDelete);

                llDeleted = (LinearLayout) itemView.findViewById(R.id.llDeleted);
            }

        }
    }

    /**
     * onSave gets the rows marked deleted, keyed by sort order; onDelete fires when every row was
     * marked and the user confirmed deleting the session.
     */
    public interface OnSaveListener {
        void onSave(HashMap<Integer, ExercisesForSession> exercisesDeleted);

        void onDelete();
    }
}
