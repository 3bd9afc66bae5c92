// Stand-in for the old ShowcaseView library (com.espian.showcaseview): a coach-mark overlay over the whole activity
// that dims the screen, rings the target view, shows a title (and a detail text unless its id is 0) with an OK button,
// can animate a swipe gesture, and tells its listener when it is shown and when it is hidden.
package com.espian.showcaseview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ShowcaseView extends RelativeLayout {

    /**
     * Only hideOnClickOutside is kept here, while the library's ConfigOptions also holds other
     * settings such as block and noButton, which callers of this stub cannot set.
     */
    public static class ConfigOptions {
        public boolean hideOnClickOutside;
    }

    public interface OnShowcaseEventListener {
        void onShowcaseViewHide(ShowcaseView showcaseView);

        void onShowcaseViewShow(ShowcaseView showcaseView);
    }

    private final ConfigOptions mOptions;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    private final TextView mTitle;
    private final TextView mDetail;
    private OnShowcaseEventListener mListener;
    private View mTarget;
    private float mScale = 1f;
    private float[] mGesture;
    private float mGestureFraction = -1;
    private ValueAnimator mGestureAnimator;

    private ShowcaseView(Context context, ConfigOptions options) {
        super(context);
        mOptions = options;
        mDensity = getResources().getDisplayMetrics().density;
        int padding = (int) (16 * mDensity);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(padding, padding * 4, padding, padding);
        mTitle = new TextView(context);
        mTitle.setTextColor(Color.WHITE);
        mTitle.setTextSize(20);
        mTitle.setGravity(Gravity.CENTER);
        mDetail = new TextView(context);
        mDetail.setTextColor(Color.WHITE);
        mDetail.setGravity(Gravity.CENTER);
        texts.addView(mTitle);
        texts.addView(mDetail);
        addView(texts, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        Button ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
        LayoutParams okParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        okParams.addRule(ALIGN_PARENT_BOTTOM);
        okParams.addRule(ALIGN_PARENT_RIGHT);
        okParams.setMargins(padding, padding, padding, padding);
        addView(ok, okParams);
    }

    public static ShowcaseView insertShowcaseView(View target, Activity activity, int titleRes, int detailRes, ConfigOptions options) {
        ShowcaseView showcaseView = new ShowcaseView(activity, options);
        showcaseView.mTitle.setText(titleRes);
        if (detailRes != 0) {
            showcaseView.mDetail.setText(detailRes);
        } else {
            showcaseView.mDetail.setVisibility(GONE);
        }
        showcaseView.setShowcaseView(target);
        ((ViewGroup) activity.getWindow().getDecorView()).addView(showcaseView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return showcaseView;
    }

    public void setShowcaseView(View target) {
        mTarget = target;
        invalidate();
    }

    public void setShowcaseIndicatorScale(float scale) {
        mScale = scale;
        invalidate();
    }

    public void setOnShowcaseEventListener(OnShowcaseEventListener listener) {
        mListener = listener;
    }

    public void animateGestureSwipe(float startX, float startY, float endX, float endY) {
        mGesture = new float[]{startX, startY, endX, endY};
        if (mGestureAnimator != null) {
            mGestureAnimator.cancel();
        }
        mGestureAnimator = ValueAnimator.ofFloat(0f, 1f);
        mGestureAnimator.setDuration(1500);
        mGestureAnimator.setRepeatCount(2);
        mGestureAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mGestureFraction = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mGestureAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                mGestureFraction = -1;
                invalidate();
            }
        });
        mGestureAnimator.start();
    }

    public void show() {
        setVisibility(VISIBLE);
        if (mListener != null) {
            mListener.onShowcaseViewShow(this);
        }
    }

    public void hide() {
        if (getParent() == null) {
            return;
        }
        if (mGestureAnimator != null) {
            mGestureAnimator.cancel();
        }
        ((ViewGroup) getParent()).removeView(this);
        if (mListener != null) {
            mListener.onShowcaseViewHide(this);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any finger lift hides the view when hideOnClickOutside is set, even one on the target,
        // and every touch is consumed. The library instead measures the distance from the showcase
        // centre, hides only for touches outside the ring, and passes touches inside it through to
        // the target.
        if (mOptions.hideOnClickOutside && event.getActionMasked() == MotionEvent.ACTION_UP) {
            hide();
        }
        return true;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        canvas.drawColor(0xB3000000);
        if (mTarget != null && mScale > 0) {
            int[] target = new int[2];
            int[] self = new int[2];
            mTarget.getLocationInWindow(target);
            getLocationInWindow(self);
            mPaint.setColor(0x66FFFFFF);
            canvas.drawCircle(target[0] - self[0] + mTarget.getWidth() / 2f, target[1] - self[1] + mTarget.getHeight() / 2f,
                    48 * mDensity * mScale, mPaint);
        }
        super.dispatchDraw(canvas);
        if (mGesture != null && mGestureFraction >= 0) {
            mPaint.setColor(0xCCFFFFFF);
            canvas.drawCircle(mGesture[0] + (mGesture[2] - mGesture[0]) * mGestureFraction,
                    mGesture[1] + (mGesture[3] - mGesture[1]) * mGestureFraction, 20 * mDensity, mPaint);
        }
    }
}
