// Stand-in for the SlidingMenu library's SlidingMenu: holds the activity's content above a menu view on the left;
// opening slides the content aside (a 60dp strip stays visible) to show the menu, closing slides it back (toggle,
// showContent, a drag, or a tap on the strip), and the opened/closed listeners are told.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int LEFT = 0;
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
    private float mDownX, mDownY;
    private boolean mDragging;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mMargin = (int) (60 * getResources().getDisplayMetrics().density);
        mMenu = new FrameLayout(context);
        mContent = new FrameLayout(context);
        LayoutParams menuParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        menuParams.rightMargin = mMargin;
        addView(mMenu, menuParams);
        addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyOffset(0);
    }

    /**
     * Ignores the mode, so the menu always sits on the left; the SlidingMenu library places the
     * menu on the left, the right or both sides by this value and throws for any other value.
     */
    public void setMode(int mode) {
    }

    /**
     * Ignores slideStyle and always moves the content's children, as with SLIDING_CONTENT; the
     * library also supports SLIDING_WINDOW, throws for any other style, and throws when the menu
     * is already attached, a check this stub does not make.
     */
    public void attachToActivity(Activity activity, int slideStyle) {
        ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
        while (parent.getChildCount() > 0) {
            View child = parent.getChildAt(0);
            parent.removeViewAt(0);
            mContent.addView(child);
        }
        parent.addView(this, new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(int layoutRes) {
        mMenu.removeAllViews();
        LayoutInflater.from(getContext()).inflate(layoutRes, mMenu, true);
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
        setShowing(!mMenuShowing);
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
        return Math.max(0, getWidth() - mMargin);
    }

    private void applyOffset(float offset) {
        mContent.setTranslationX(offset);
        mMenu.setVisibility(offset > 0 || mMenuShowing ? VISIBLE : INVISIBLE);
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
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !mDragging) {
            float dx = event.getX() - mDownX;
            if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(event.getY() - mDownY)) {
                mDragging = mMenuShowing ? dx < 0 : dx > 0 && mDownX < mMargin;
            }
        }
        return mDragging;
    }
}
