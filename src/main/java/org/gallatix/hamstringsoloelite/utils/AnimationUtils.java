/*
 * Hides, shows and refreshes a view by animating its vertical scale from its top edge with
 * nineoldandroids ObjectAnimators. toggleVisibilityWithTranslation collapses a visible view to
 * GONE or grows a hidden one to full height. updateDataWithTranslation collapses the view, calls
 * the listener's updateDataNow while the view is flat, then grows it again, so new content never
 * appears mid-frame. The screen width read at construction is used only when that collapse is
 * cancelled, in which case the view slides in from the left instead.
 */
package org.gallatix.hamstringsoloelite.utils;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ObjectAnimator;

public class AnimationUtils {
    /**
     * Screen width in pixels, read once; it is the off-screen start offset for the slide-in after
     * a cancelled collapse.
     */
    private int displayWidth;

    public AnimationUtils(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        displayWidth = metrics.widthPixels;
    }

    public void toggleVisibilityWithTranslation(final View view, boolean show) {
        // Acts only when the state would change; hiding an already hidden view, or showing a
        // visible one, does nothing.
        if (!show && view.getVisibility() == View.VISIBLE) {
            // Pivot at the top so the view shrinks toward its top edge rather than its centre.
            view.setPivotY(0f);
            ObjectAnimator out = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f);
            out.setDuration(500L);
            out.setInterpolator(new LinearInterpolator());
            out.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // GONE is set only after the collapse so the animation is seen; GONE also
                    // gives back the layout space.
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // Cancel also hides, so an interrupted hide never leaves a half-scaled view on
                    // screen.
                    view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            out.start();
        } else if (show && view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
            // Scale is set to 0 before the animator starts so the full-size view never flashes for
            // one frame after becoming visible.
            view.setScaleY(0f);
            view.setPivotY(0f);
            ObjectAnimator in = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f);
            in.setDuration(500L);
            in.setInterpolator(new FastOutSlowInInterpolator());
            in.start();
        }
    }

    public void updateDataWithTranslation(final View view, final UpdateDataListener mListener) {
        // A visible view is collapsed first; a hidden one is updated at once and then shown.
        if (view.getVisibility() == View.VISIBLE) {
            view.setPivotY(0f);
            ObjectAnimator out = ObjectAnimator.ofFloat(view, "scaleY", 1f, 0f);
            out.setDuration(500L);
            out.setInterpolator(new LinearInterpolator());
            out.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // The data changes while the view is at zero height, so the swap is not seen.
                    if (mListener != null) {
                        mListener.updateDataNow();
                    }
                    view.setPivotY(0f);
                    ObjectAnimator in = ObjectAnimator.ofFloat(view, "scaleY", 0f, 1f);
                    in.setDuration(500L);
                    in.setInterpolator(new LinearInterpolator());
                    in.start();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    // The end handler would run next and update and animate a second time.
                    animation.removeListener(this);
                    if (mListener != null) {
                        mListener.updateDataNow();
                    }
                    // Starting one screen width to the left makes the view slide in from off
                    // screen.
                    view.setTranslationX(-displayWidth);
                    ObjectAnimator in = ObjectAnimator.ofFloat(view, "translationX", -displayWidth, 0f);
                    in.setDuration(500L);
                    in.setInterpolator(new FastOutSlowInInterpolator());
                    in.start();
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            out.start();
        } else {
            // The update runs before the show so the view grows in with its new content.
            if (mListener != null) {
                mListener.updateDataNow();
            }
            toggleVisibilityWithTranslation(view, true);
        }
    }

    public interface UpdateDataListener {
        void updateDataNow();
    }
}
