/*
 * Rebuilds its children from the adapter whenever the adapter is set or reports a change through
 * the observer. onLayout then sizes the children and places them side by side with a gap, and an
 * ACTION_UP is matched by x to a child to fire the item click. There is no scrolling, so children
 * placed beyond the right edge stay out of sight.
 */
package com.mitabex.skyridercurise.libs;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * A row of the adapter's views, left to right, each as wide as one and a half times the row's
 * height. A tap on a view is reported to the OnItemClickListener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fillViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The old adapter is unhooked first, so its later changes no longer rebuild this row.
        if (this.adapter != null) this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null) adapter.registerDataSetObserver(observer);
        fillViews();
    }

    /**
     * Rebuilds the row, handing each position's old view to the adapter for reuse.
     */
    private void fillViews() {
        View[] old = new View[getChildCount()];
        // The old children are kept by position before removal so getView can reuse them. When the
        // count grows, the new positions get null.
        for (int i = 0; i < old.length; i++) old[i] = getChildAt(i);
        removeAllViewsInLayout();
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            View child = adapter.getView(i, i < old.length ? old[i] : null, this);
            // addViewInLayout adds a child without requesting a layout for each one. The single
            // requestLayout after the loop covers them all.
            addViewInLayout(child, i, generateDefaultLayoutParams(), true);
        }
        requestLayout();
        invalidate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int height = bottom - top;
        // Example: height 120 gives width 180 and gap 10. Each child is 100 high at y 10..110, and
        // the children start at x 0, 190 and 380.
        int width = height * 3 / 2;
        int gap = height / 12;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are measured here because onMeasure is not overridden, and each needs exact
            // measurement before layout so its content fits the slot.
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height - 2 * gap, MeasureSpec.EXACTLY));
            int x = i * (width + gap);
            child.layout(x, gap, x + width, height - gap);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                // Only x is tested, so a release in a gap between children clicks nothing.
                if (event.getX() >= child.getLeft() && event.getX() < child.getRight()) {
                    performItemClick(child, i, adapter.getItemId(i));
                    break;
                }
            }
        }
        // Every event is consumed, including ACTION_DOWN, so that the matching ACTION_UP is
        // delivered here.
        return true;
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }
}
