/*
 * Stand-in for the android-viewflow library's ViewFlow, which no registry serves. A small
 * horizontal pager written from the app's calls: every page of the adapter stays attached (the
 * fragments look up the pages' views right after setAdapter), one page shows at a time,
 * setSelection, postViewSwitched and a horizontal swipe move the page and call onSwitched, and
 * the adapter's notifyDataSetChanged rebuilds the pages.
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

public class ViewFlow extends AdapterView<Adapter> {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private Adapter adapter;
    private int currentPage;
    private ViewSwitchListener switchListener;
    private float downX, downY;
    private boolean dragging;
    private final int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            buildPages();
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        setAdapter(adapter, 0);
    }

    public void setAdapter(Adapter adapter, int initialPosition) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        currentPage = initialPosition;
        removeAllViewsInLayout();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            buildPages();
        }
    }

    private void buildPages() {
        View[] old = new View[getChildCount()];
        for (int i = 0; i < old.length; i++) {
            old[i] = getChildAt(i);
        }
        removeAllViewsInLayout();
        for (int i = 0; i < adapter.getCount(); i++) {
            View page = adapter.getView(i, i < old.length ? old[i] : null, this);
            LayoutParams params = page.getLayoutParams();
            if (params == null) {
                params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            }
            addViewInLayout(page, -1, params, true);
        }
        currentPage = Math.max(0, Math.min(currentPage, adapter.getCount() - 1));
        requestLayout();
        invalidate();
    }

    public void setOnViewSwitchListener(ViewSwitchListener listener) {
        switchListener = listener;
    }

    @Override
    public View getSelectedView() {
        return currentPage < getChildCount() ? getChildAt(currentPage) : null;
    }

    @Override
    public int getSelectedItemPosition() {
        return currentPage;
    }

    @Override
    public void setSelection(int position) {
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        currentPage = position;
        scrollTo(currentPage * getWidth(), 0);
        if (switchListener != null) {
            switchListener.onSwitched(getSelectedView(), currentPage);
        }
    }

    public void postViewSwitched(int direction) {
        setSelection(currentPage + (direction > 0 ? 1 : -1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, bottom - top);
        }
        scrollTo(currentPage * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            dragging = false;
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float dx = Math.abs(ev.getX() - downX);
            dragging = dx > touchSlop && dx > Math.abs(ev.getY() - downY);
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - downX;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                scrollTo((int) (currentPage * getWidth() - dx), 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Here a release more than a quarter of the width away turns the page, and the
                // view jumps to it with scrollTo. The library's ViewFlow instead snaps with an
                // animated Scroller and also turns the page on fling speed.
                if (Math.abs(dx) > getWidth() / 4 && adapter != null
                        && currentPage - (int) Math.signum(dx) >= 0
                        && currentPage - (int) Math.signum(dx) < adapter.getCount()) {
                    postViewSwitched(dx < 0 ? 1 : -1);
                } else {
                    scrollTo(currentPage * getWidth(), 0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }
}
