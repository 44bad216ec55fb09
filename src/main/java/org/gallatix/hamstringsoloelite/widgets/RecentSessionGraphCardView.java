/*
 * A card view that puts the recent-session graph layout on top of the shared graph base and passes
 * its share, more and delete events to an optional listener. Every constructor chains to the
 * three-argument one. That constructor inflates the layout before initObjects wires the two
 * buttons. Clicks on any other view fall through to the base handler.
 */
package org.gallatix.hamstringsoloelite.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.gallatix.hamstringsoloelite.R;
import org.gallatix.hamstringsoloelite.db.SessionHeader;

public class RecentSessionGraphCardView extends BaseSessionGraph {

    private OnRecentSessionChartListener mListener;

    public void setOnRecentSessionChartListener(OnRecentSessionChartListener mListener) {
        this.mListener = mListener;
    }

    public RecentSessionGraphCardView(Context context) {
        this(context, null);
    }

    public RecentSessionGraphCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecentSessionGraphCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Inflation has to come first, or the findViewById calls in initObjects would find neither
        // btnMore nor ivShare.
        inflate(context, R.layout.layout_recent_session_graph, this);
        initObjects();
    }

    @Override
    public void initObjects() {
        super.initObjects();

        findViewById(R.id.btnMore).setOnClickListener(this);
        findViewById(R.id.ivShare).setOnClickListener(this);
    }

    @Override
    public void onSessionDeleted() {
        // The base class handles the deletion first. The listener then gets only the row id, and
        // only if one has been set.
        super.onSessionDeleted();
        if (mListener != null) {
            mListener.onDeleted(session.getRowId());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivShare:
                if (mListener != null) {
                    mListener.onShareClick(session);
                }
                break;
            case R.id.btnMore:
                if (mListener != null) {
                    mListener.onMoreClicked();
                }
                break;
            // Ids not handled here go to BaseSessionGraph's own click handling.
            default:
                super.onClick(v);
                break;
        }
    }

    /**
     * A host implements this to handle deletion, sharing of the current session and the more
     * button.
     */
    public interface OnRecentSessionChartListener {
        public void onDeleted(long rowId);
        public void onShareClick(SessionHeader session);
        public void onMoreClicked();
    }
}
