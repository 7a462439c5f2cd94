/*
 * Snaps a scrolling strip of items so the child under its horizontal midpoint ends up centered,
 * and tells registered listeners when scrolling has ended. The inner scroll listener, attached by
 * every constructor, drives this. When scrolling goes idle, it reads the first and last positions
 * from a LinearLayoutManager. At either end of the list it notifies listeners at once; otherwise
 * it calls snapToCenter, whose own scroll later goes idle with scrollingToCenter set and so ends
 * in notifyScrollEnd.
 */
package ru.allavia.magnetology.kpButtonsRecyclerView;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class KpButtonsRecyclerView extends RecyclerView {

    /**
     * True from the start of a snap scroll until the next idle or drag, so the idle that follows a
     * snap notifies listeners instead of snapping again.
     */
    private boolean scrollingToCenter = false;

    /**
     * Created lazily and stays null until the first listener is added; notifyScrollEnd handles the
     * null case.
     */
    private List<ScrollEndListener> listeners;

    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            synchronized (getContext()) {

                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (scrollingToCenter) {
                        scrollingToCenter = false;
                        notifyScrollEnd();
                    } else {

                        int[] positions = getFirstAndLastVisibleItemsPosition();

                        if (positions.length == 2) {
                            int firstVisiblePosition = positions[0];
                            int lastVisiblePosition = positions[1];

                            // NO_POSITION (-1) also takes this branch because -1 <= 0. For
                            // example, with 10 items, first 3 and last 9 means the end is shown,
                            // so listeners are told instead of snapping.
                            if (firstVisiblePosition <= 0 || lastVisiblePosition >= getAdapter().getItemCount() - 1) {
                                notifyScrollEnd();
                            } else {
                                snapToCenter();
                            }
                        }

                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // A user drag cancels a pending snap so the next idle is judged afresh.
                    scrollingToCenter = false;
                }
            }
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
        }
    };

    public KpButtonsRecyclerView(Context context) {
        super(context);
        addOnScrollListener(scrollListener);
    }

    public KpButtonsRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnScrollListener(scrollListener);
    }

    public KpButtonsRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        addOnScrollListener(scrollListener);
    }

    /**
     * getAdapter casts, so any adapter set on this view must be a KpButtonsAdapter or getAdapter
     * throws ClassCastException.
     */
    public void setAdapter(KpButtonsAdapter adapter) {
        super.setAdapter(adapter);
    }

    @Override
    public KpButtonsAdapter getAdapter() {
        return (KpButtonsAdapter) super.getAdapter();
    }

    private void snapToCenter() {
        if (!scrollingToCenter) {
            // Integer division happens before widening, so a width of 1081 gives 540.0. The probe
            // at y 0 tests only the top row of pixels.
            float centerX = getWidth() / 2;
            float centerY = 0;

            View view = findChildViewUnder(centerX, centerY);

            if (view != null) {
                int viewWidth = view.getWidth();
                int viewLeft = view.getLeft();
                // Example: left 200 and width 100 give 250; with centerX 540, scrollTo is 290 and
                // a receives -290.
                float neededPosition = viewLeft + viewWidth / 2;
                float scrollTo = centerX - neededPosition;

                // Offsets of one pixel or less count as already centered and leave the flag false.
                if (Math.abs(scrollTo) > 1) {
                    scrollingToCenter = true;
                    // scroll so that the child under the center gets centered
                    a(-(int) scrollTo, 0);
                }
            }
        }
    }

    public void scrollToLastItem() {
        int itemsCount = getAdapter().getItemCount();
        // The last index is the count minus one, so 5 items give 4; an empty adapter keeps 0.
        itemsCount = itemsCount > 0 ? itemsCount - 1 : itemsCount;
        int itemPosition = itemsCount;

        if (itemPosition != RecyclerView.NO_POSITION) {
            LayoutManager layoutManager = getLayoutManager();
            layoutManager.c(itemPosition);
        }
    }

    /**
     * Always returns two entries, and both stay NO_POSITION unless the layout manager is a
     * LinearLayoutManager.
     */
    public int[] getFirstAndLastVisibleItemsPosition() {
        int firstVisiblePosition = RecyclerView.NO_POSITION;
        int lastVisiblePosition = RecyclerView.NO_POSITION;

        LayoutManager layoutManager = getLayoutManager();

        if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
            firstVisiblePosition = ((LinearLayoutManager) layoutManager).i();
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).k();
        }

        return new int[]{firstVisiblePosition, lastVisiblePosition};
    }

    public ArrayList<Integer> getVisibleItemsPosition() {
        ArrayList<Integer> visibleRange = new ArrayList<>();

        int firstVisiblePosition = RecyclerView.NO_POSITION;
        int lastVisiblePosition = RecyclerView.NO_POSITION;

        LayoutManager layoutManager = getLayoutManager();

        if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
            firstVisiblePosition = ((LinearLayoutManager) layoutManager).i();
            lastVisiblePosition = ((LinearLayoutManager) layoutManager).k();
        }

        // NO_POSITION also results when the layout manager is missing or not linear.
        if (firstVisiblePosition == RecyclerView.NO_POSITION || lastVisiblePosition == RecyclerView.NO_POSITION) {
            // nothing visible
        } else if (firstVisiblePosition == lastVisiblePosition) {
            visibleRange.add(firstVisiblePosition);
        } else {
            // The range is inclusive, and a position is kept only when layoutManager.b returns a
            // non-null view for it.
            for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                View view = layoutManager.b(i);
                if (view != null) {
                    visibleRange.add(i);
                }
            }
        }

        return visibleRange;
    }

    public void addScrollEndListener(ScrollEndListener listener) {
        if (listeners == null) listeners = new ArrayList<>();
        listeners.add(listener);
    }

    void notifyScrollEnd() {
        if (listeners != null) {
            // Iterates backwards, so the most recently added listener is called first; a listener
            // added twice is called twice.
            for (int i = listeners.size() - 1; i >= 0; i--) {
                ScrollEndListener listener = listeners.get(i);
                listener.onScrollEnd(this);
            }
        }
    }

    /**
     * The empty default body lets subclasses override onScrollEnd only when they need it.
     */
    public static abstract class ScrollEndListener {
        public void onScrollEnd(RecyclerView kpButtonsRecyclerView) {
        }
    }
}
