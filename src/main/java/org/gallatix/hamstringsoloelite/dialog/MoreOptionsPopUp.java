/*
 * Builds a popup that fills the window and lists the caller's action labels as tappable rows
 * separated by dividers, under a title that shows the message in brackets. A tap on a row
 * dismisses the popup and then reports that row's index to the listener, while a tap on flMain
 * only dismisses it. When the actions are null or empty, the constructor returns early and leaves
 * the popup null, so show, dismiss and setOnDismissListener then do nothing. Typical use is to
 * construct it, optionally set a dismiss listener, then call show.
 */
package org.gallatix.hamstringsoloelite.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import org.gallatix.hamstringsoloelite.R;

public class MoreOptionsPopUp implements OnClickListener {

    private PopupWindow popup;
    
    private View popUpLayout;
    
    private LinearLayout llContent;
    
    /**
     * May be null; a row click then only dismisses the popup.
     */
    private OnItemClickListener listener;
    
    private View anchorView;
    
    /**
	 * @param context context of the activity
	 * @param message text shown in brackets after the title
	 * @param actions array of all actions
	 * @param listener OnItemClickListener
	 */
	public MoreOptionsPopUp(Context context,
			String message,
			String[] actions,
			OnItemClickListener listener) {
		super();
		
		// actions with nothing not allowed.
		if (actions == null || actions.length == 0) {
			// Returning here leaves popup, listener and anchorView null, which is why each public
			// method checks popup before using it.
			return;
		}
		
		this.listener = listener;
		
		// The popup is shown over the activity's window, whose token adding it needs.
		anchorView = ((Activity) context).getWindow().getDecorView();
		
        // The context must be an Activity, or the cast above throws ClassCastException.
        popup = new PopupWindow(context);
        
        popUpLayout = LayoutInflater.from(context).inflate(R.layout.popup_more_options, null, false);
        popup.setContentView(popUpLayout);
        // Matching the parent in both directions makes the popup cover the whole window.
        popup.setHeight(LayoutParams.MATCH_PARENT);
        popup.setWidth(LayoutParams.MATCH_PARENT);
        
        popup.setAnimationStyle(android.R.style.Animation_Dialog);
        popup.setBackgroundDrawable(null);
        
        popUpLayout.findViewById(R.id.flMain).setOnClickListener(this);
        ((TextView) popUpLayout.findViewById(R.id.tvTitle)).setText(context.getString(R.string.message_select_action) + " (" + message + ")");
        
        llContent = (LinearLayout) popUpLayout.findViewById(R.id.llContent);
        // Clears any children the inflated layout already had, so only the generated rows and
        // dividers remain.
        llContent.removeAllViews();
        
        LayoutInflater inflater = LayoutInflater.from(context);
        for (int i = 0; i < actions.length; i++) {
        	// A divider goes in only before the second and later rows: three actions give item,
        	// divider, item, divider, item, five views in all.
        	if (llContent.getChildCount() > 0) {
                llContent.addView(inflater.inflate(R.layout.layout_divider, llContent, false));
            }

        	TextView tvItem = (TextView) inflater.inflate(R.layout.layout_popup_item, llContent, false);
        	tvItem.setText(actions[i]);
        	// The tag holds the row's index in actions; onClick reads it back as the reported
        	// position, and views without a tag are ignored.
        	tvItem.setTag(i);
        	tvItem.setOnClickListener(this);
        	
            llContent.addView(tvItem);
        }
	}
	
	public void setOnDismissListener(OnDismissListener onDismissListener) {
		if (popup != null) {
			popup.setOnDismissListener(onDismissListener);
		}
    }
	
	public void dismiss() {
		if (popup != null) {
			popup.dismiss();
		}
    }
	
	public void show() {
		if (popup != null) {
            // Placed at the window's top-left with no gravity; because of its full size it covers
            // the window.
            popup.showAtLocation(anchorView, Gravity.NO_GRAVITY, 0, 0);
        }
    }

	@Override
    public void onClick(View v) {
		switch (v.getId()) {
            case R.id.flMain: {
            	if (popup != null) {
        			popup.dismiss();
        		}
                
                break;
            }
            default: {
            	// Only the action rows carry a tag, so a click on any other view returns here
            	// without dismissing the popup.
            	Object tagObj = v.getTag();
            	if (tagObj == null) {
            		return;
            	}

                // The popup is dismissed before the listener runs.
                if (popup != null) {
        			popup.dismiss();
        		}
                
            	// Unboxes the index that the constructor stored in the row's tag.
            	int pos = (Integer) tagObj;
            	
            	if (listener != null) {
            		listener.onItemClick(v, pos);
            	}
                
                break;
            }
        }
    }
	
	/**
     * The listener interface for receiving onItemClick events.
     *
     */
    public static interface OnItemClickListener {
		
	    /**
	     * On item click.
	     *
	     * @param view the view
	     * @param pos the position
	     */
	    void onItemClick(View view, int pos);
	}
}
