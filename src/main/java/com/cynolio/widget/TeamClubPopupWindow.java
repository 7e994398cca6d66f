package com.cynolio.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cynolio.R;
import com.cynolio.base.util.DensityUtils;
import com.cynolio.common.adpter.BaseRecyclerAdapter;

/**
 * A full-width drop-down popup that shows the supplied adapter in a 4-column grid, with the grid's
 * height capped at 315dp after its first layout. Showing it dims the host window to 50% alpha, and
 * dismissing it restores full alpha. A touch anywhere on the content also dismisses it. The window
 * changes cast `context` to `Activity`, so the popup must be built with an `Activity` context.
 */
public class TeamClubPopupWindow extends PopupWindow implements View.OnClickListener {

    /**
     * Kept only to reach the activity window; a context that is not an `Activity` makes the cast
     * throw.
     */
    private Context context;

    private RecyclerView recyclerView;

    private View emptyTip;

    public TeamClubPopupWindow(Context context, BaseRecyclerAdapter adapter) {
        super(context);
        this.context = context;
        View contentView = View.inflate(context, R.layout.team_club_pop_layout, null);

        emptyTip = contentView.findViewById(R.id.empty_tip);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.setAdapter(adapter);

        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable, outside-touchable and given a background drawable, so taps outside the popup
        // and key events reach it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new BitmapDrawable());
        // 0 turns off the window's enter and exit animations.
        setAnimationStyle(0);

        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removes itself at once, so the cap is applied only after the first layout, when
                // the real height is known.
                contentView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                int maxHeight = DensityUtils.dpToPx(315.0F);
                int realHeight = recyclerView.getHeight();
                ViewGroup.LayoutParams layoutParams = recyclerView.getLayoutParams();

                // Example at density 3: the cap is 945 px, so a grid measured at 1200 px is set to
                // 945 px and one at 600 px keeps 600 px.
                layoutParams.height = realHeight > maxHeight ? maxHeight : realHeight;
                recyclerView.setLayoutParams(layoutParams);
            }
        });
        // Any touch on the content that a child does not consume closes the popup; returning true
        // consumes it.
        contentView.setOnTouchListener((View v, MotionEvent event) ->onTouchDismiss(v, event));
    }

    private boolean onTouchDismiss(View v, MotionEvent event) {
        dismiss();
        return true;
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    /**
     * Sets the opacity of the whole activity window, from 0 (transparent) to 1 (opaque).
     */
    public void setBackgroundAlpha(float bgAlpha) {
        WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
        lp.alpha = bgAlpha;
        ((Activity) context).getWindow().setAttributes(lp);
    }

    private void slideDown() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(recyclerView, "translationY", -recyclerView.getHeight(), 0);
        animator.setDuration(400);
        animator.start();
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        // The window is dimmed after the popup is shown. The empty tip is hidden again on every
        // show.
        setBackgroundAlpha(0.5f);
        emptyTip.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Full opacity is restored after the popup closes; the touch and click paths both reach
        // this method.
        setBackgroundAlpha(1f);
    }

    private void slideUp() {
        ObjectAnimator animator = ObjectAnimator.ofFloat(recyclerView, "translationY", 0, -recyclerView.getHeight());
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(400);
        animator.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationEnd(Animator animation) {
                TeamClubPopupWindow.super.dismiss();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }

            @Override
            public void onAnimationStart(Animator animator) {
                recyclerView.setVisibility(View.VISIBLE);
            }
        });
        animator.start();

    }

}
