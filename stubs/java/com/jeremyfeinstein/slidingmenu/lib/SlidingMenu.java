// Stand-in for the SlidingMenu library's SlidingMenu: holds the activity's content above a menu view on the left;
// opening slides the content aside to show the menu, closing slides it back (toggle, or a drag / a tap on the
// content), and the opened/closed listeners are told.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;
    public static final int SLIDING_WINDOW = 0;
    public static final int SLIDING_CONTENT = 1;

    public interface OnOpenedListener {
        void onOpened();
    }

    public interface OnClosedListener {
        void onClosed();
    }

    private final FrameLayout mMenu;
    private final FrameLayout mContent;
    private final int mTouchSlop;
    private final int mMargin;
    private OnOpenedListener mOnOpenedListener;
    private OnClosedListener mOnClosedListener;
    private boolean mMenuShowing;
    private boolean mSlidingEnabled = true;
    private int mTouchMode = TOUCHMODE_MARGIN;
    private int mBehindOffset;
    private int mShadowWidth;
    private Drawable mShadow;
    private float mFadeDegree;
    private float mDownX, mDownY;
    private boolean mDragging;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMargin = (int) (48 * getResources().getDisplayMetrics().density);
        mMenu = new FrameLayout(context);
        mContent = new FrameLayout(context);
        addView(mMenu, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyOffset(0);
    }

    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = slideStyle == SLIDING_WINDOW ? (ViewGroup) activity.getWindow().getDecorView()
                : (ViewGroup) activity.findViewById(android.R.id.content);
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            mContent.addView(child);
        }
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        setMenu(LayoutInflater.from(getContext()).inflate(layoutRes, mMenu, false));
    }

    public void setMenu(View view) {
        mMenu.removeAllViews();
        mMenu.addView(view);
    }

    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int touchMode) {
        mTouchMode = touchMode;
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadow = getContext().getDrawable(resId);
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        ((LayoutParams) mMenu.getLayoutParams()).rightMargin = mBehindOffset;
        mMenu.requestLayout();
        applyOffset(mMenuShowing ? menuWidth() : 0);
    }

    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    public void setOnOpenedListener(OnOpenedListener listener) {
        mOnOpenedListener = listener;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        mOnClosedListener = listener;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    public void showMenu() {
        setShowing(true);
    }

    public void showContent() {
        setShowing(false);
    }

    private void setShowing(boolean showing) {
        boolean changed = showing != mMenuShowing;
        mMenuShowing = showing;
        applyOffset(showing ? menuWidth() : 0);
        if (changed && showing && mOnOpenedListener != null) {
            mOnOpenedListener.onOpened();
        } else if (changed && !showing && mOnClosedListener != null) {
            mOnClosedListener.onClosed();
        }
    }

    private int menuWidth() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    private void applyOffset(float offset) {
        mContent.setTranslationX(offset);
        mMenu.setVisibility(offset > 0 || mMenuShowing ? VISIBLE : INVISIBLE);
        float open = menuWidth() > 0 ? offset / menuWidth() : (mMenuShowing ? 1 : 0);
        mMenu.setAlpha(1 - mFadeDegree * (1 - open));
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        applyOffset(mMenuShowing ? menuWidth() : 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return track(event) || event.getActionMasked() == MotionEvent.ACTION_DOWN && mMenuShowing && mDownX >= menuWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!track(event)) {
            if (mMenuShowing && event.getActionMasked() == MotionEvent.ACTION_UP && mDownX >= menuWidth()) {
                showContent();
            }
            return true;
        }
        float offset = Math.min(menuWidth(), Math.max(0, (mMenuShowing ? menuWidth() : 0) + event.getX() - mDownX));
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
            applyOffset(offset);
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP || event.getActionMasked() == MotionEvent.ACTION_CANCEL) {
            mDragging = false;
            setShowing(offset > menuWidth() / 2f);
        }
        return true;
    }

    private boolean track(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            mDownX = event.getX();
            mDownY = event.getY();
            mDragging = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging && mSlidingEnabled) {
            float dx = event.getX() - mDownX;
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
                mDragging = mMenuShowing ? dx < 0 : dx > 0 && mTouchMode != TOUCHMODE_NONE && (mDownX < mMargin
                        || mTouchMode == TOUCHMODE_FULLSCREEN && !canScrollLeft(mContent, mDownX, mDownY));
            }
        }
        return mDragging;
    }

    private static boolean canScrollLeft(View view, float x, float y) {
        if (view.canScrollHorizontally(-1)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            Rect rect = new Rect();
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                child.getHitRect(rect);
                float cx = x + group.getScrollX(), cy = y + group.getScrollY();
                if (child.getVisibility() == VISIBLE && rect.contains((int) cx, (int) cy)
                        && canScrollLeft(child, cx - child.getLeft(), cy - child.getTop())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mShadow != null && mShadowWidth > 0) {
            int left = (int) mContent.getTranslationX();
            mShadow.setBounds(left - mShadowWidth, 0, left, getHeight());
            mShadow.draw(canvas);
        }
    }
}
