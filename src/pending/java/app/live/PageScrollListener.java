/*
 * Turns a ViewPager2's RecyclerView scroll callbacks into page events for a single
 * OnPageChangeCallback. pageState is set to 1 by a real drag, 4 by startDrag(true), 2 by a smooth
 * scrollToPage and 3 by an immediate one, and resetState sets it back to 0. scrollState holds the
 * 0/1/2 value last forwarded to callback.o. onScrolled refreshes pageInfo through updatePageInfo,
 * reports selected pages through callback.v and reports progress through onPageScrolled. Once a
 * scroll ends aligned on a page, resetState returns all fields to idle.
 */
package app.live;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.Locale;

public final class PageScrollListener extends RecyclerView.OnScrollListener {
    public final ViewPager2 viewPager;
    public final RecyclerView recyclerView;
    public final LinearLayoutManager layoutManager;
    public PageScrollState pageInfo;
    public int pageState;
    public int scrollState;
    /**
     * lastPage is the page where the current drag started, and targetPage the page the scroll
     * heads for; each is -1 when unknown.
     */
    public int lastPage;
    public int targetPage;
    /**
     * Set when a drag is released into settling after movement; the next onScrolled consumes it to
     * choose targetPage.
     */
    public boolean dispatchPending;
    /**
     * Set by every onScrolled and cleared by resetState, so it tells whether anything moved since
     * the last reset.
     */
    public boolean scrollFired;
    /**
     * True only after startDrag(true); read through isUserDriven.
     */
    public boolean userInitiated;
    /**
     * Set by onSettlePending; a smooth scroll (pageState 2) finishes at idle only while this is
     * set.
     */
    public boolean pendingSettle;
    public ViewPager2.OnPageChangeCallback callback;

    public PageScrollListener(ViewPager2 viewPager) {
        this.viewPager = viewPager;
        this.recyclerView = this.viewPager.m;
        // The layout manager must be a LinearLayoutManager, or the cast throws.
        this.layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
        this.pageInfo = new PageScrollState();
        this.resetState();
    }

    public final boolean isDragState() {
        // True for both drag kinds, 1 and 4.
        return this.pageState == 1 || this.pageState == 4;
    }

    public boolean isUserDriven() {
        return this.userInitiated;
    }

    public void onSettlePending() {
        this.pendingSettle = true;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int state) {
        // A RecyclerView drag (state 1) starts a drag here, unless one is already running with
        // scrollState 1. Every other state change goes through the branches below.
        if (((this.pageState == 1 && this.scrollState == 1) || state != 1)) {
            // Released drag now settling: only if something scrolled, report settling and leave
            // the page choice to the next onScrolled.
            if (this.isDragState() && state == 2) {
                if (this.scrollFired) {
                    this.setScrollState(2);
                    this.dispatchPending = true;
                }

            } else {
                // Drag ended at idle. If nothing scrolled, the page is reported at zero offset; if
                // it scrolled and is aligned, the page is selected when it differs from lastPage.
                // A scrolled but unaligned page keeps the current state.
                if (this.isDragState() && state == 0) {
                    this.updatePageInfo();
                    boolean shouldReset = true;
                    if (!this.scrollFired) {
                        if (this.pageInfo.position != -1) {
                            this.dispatchPageScrolled(this.pageInfo.position, 0.0F, 0);
                        }
                    } else if (this.pageInfo.offsetPx == 0) {
                        if (this.lastPage != this.pageInfo.position) {
                            this.dispatchPageSelected(this.pageInfo.position);
                        }
                    } else {
                        shouldReset = false;
                    }

                    if (shouldReset) {
                        this.setScrollState(0);
                        this.resetState();
                    }
                }

                // A smooth scroll reached idle after onSettlePending. It finishes only when
                // aligned, selecting the page if it differs from targetPage and using 0 when no
                // position is known.
                if (this.pageState == 2 && state == 0 && this.pendingSettle) {
                    this.updatePageInfo();
                    if (this.pageInfo.offsetPx == 0) {
                        if (this.targetPage != this.pageInfo.position) {
                            this.dispatchPageSelected(this.pageInfo.position == -1 ? 0 : this.pageInfo.position);
                        }

                        this.setScrollState(0);
                        this.resetState();
                    }

                }
            }
        } else {
            this.startDrag(false);
        }
    }

    public int getScrollState() {
        return this.scrollState;
    }

    public final void updatePageInfo() {
        // Position comes from layoutManager.J(); a value of -1, or no view at that position,
        // resets pageInfo.
        this.pageInfo.position = this.layoutManager.J();
        if (this.pageInfo.position == -1) {
            this.pageInfo.reset();
        } else {
            View currentView = this.layoutManager.r(this.pageInfo.position);
            if (currentView == null) {
                this.pageInfo.reset();
            } else {
                int decoratedLeft = this.layoutManager.m(currentView);
                int decoratedRight = this.layoutManager.z(currentView);
                int decoratedTop = this.layoutManager.e(currentView);
                int decoratedBottom = this.layoutManager.i(currentView);
                ViewGroup.LayoutParams layoutParams = currentView.getLayoutParams();
                // Margins are added to the four values from the layout manager, so the page size
                // includes them.
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) layoutParams;
                    decoratedLeft += margins.leftMargin;
                    decoratedRight += margins.rightMargin;
                    decoratedTop += margins.topMargin;
                    decoratedBottom += margins.bottomMargin;
                }

                int decoratedHeight = decoratedTop + currentView.getHeight() + decoratedBottom;
                int decoratedWidth = decoratedRight + (currentView.getWidth() + decoratedLeft);
                boolean isHorizontal = this.layoutManager.R() == 0;
                // R() == 0 selects the horizontal axis. The offset is the view's leading edge
                // minus its leading value and the recycler's leading padding.
                int offsetPx = isHorizontal ? currentView.getLeft() - decoratedLeft - this.recyclerView.getPaddingLeft() : currentView.getTop() - decoratedTop - this.recyclerView.getPaddingTop();
                if (isHorizontal && this.viewPager.r()) {
                    // When viewPager.r() is true, the horizontal offset is negated.
                    offsetPx = -offsetPx;
                }

                // Stored negated, so a page moved partly past the start gives a positive number.
                // Example: a left edge of -300 with zero leading value and padding gives 300, and
                // with a width of 1080 the fraction is 300 / 1080 ≈ 0.278.
                this.pageInfo.offsetPx = -offsetPx;
                // A negative offset throws, with a more specific message when TransitionChecker
                // finds a layout transition.
                if (this.pageInfo.offsetPx < 0) {
                    TransitionChecker checker = new TransitionChecker(this.layoutManager);
                    if (checker.hasLayoutTransition()) {
                        throw new IllegalStateException("Page(s) contain a ViewGroup with a LayoutTransition (or animateLayoutChanges=\"true\"), which interferes with the scrolling animation. Make sure to call getLayoutTransition().setAnimateParentHierarchy(false) on all ViewGroups with a LayoutTransition before an animation is started.");
                    }

                    throw new IllegalStateException(String.format(Locale.US, "Page can only be offset by a positive amount, not by %d", this.pageInfo.offsetPx));
                } else {
                    int pageSize = isHorizontal ? decoratedWidth : decoratedHeight;
                    // A zero page size gives a fraction of 0 instead of a division by zero.
                    this.pageInfo.offsetFraction = pageSize == 0 ? 0.0F : (float) this.pageInfo.offsetPx / pageSize;
                }
            }
        }
    }

    public double getRelativePosition() {
        // Refreshes pageInfo first. Position 2 with fraction 0.278 gives 2.278, and with no
        // position the result is -1.0.
        this.updatePageInfo();
        return (double) this.pageInfo.position + (double) this.pageInfo.offsetFraction;
    }

    public boolean isIdle() {
        return this.scrollState == 0;
    }

    public final void resetState() {
        this.pageState = 0;
        this.scrollState = 0;
        this.pageInfo.reset();
        this.lastPage = -1;
        this.targetPage = -1;
        this.dispatchPending = false;
        this.scrollFired = false;
        this.userInitiated = false;
        this.pendingSettle = false;
    }

    public final void setScrollState(int state) {
        // Ignored while an immediate jump (pageState 3) starts from idle, so such jumps send no
        // state change. In every other case only actual changes are forwarded.
        if (this.pageState != 3 || this.scrollState != 0) {
            if (this.scrollState != state) {
                this.scrollState = state;
                ViewPager2.OnPageChangeCallback listener = this.callback;
                if (listener != null) {
                    listener.o(state);
                }
            }

        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        this.scrollFired = true;
        this.updatePageInfo();
        // Without a pending dispatch, a scroll that began outside any drag or scrollToPage
        // (pageState 0) selects the current page.
        if (!this.dispatchPending) {
            if (this.pageState == 0) {
                this.dispatchPageSelected(this.pageInfo.position == -1 ? 0 : this.pageInfo.position);
            }
        } else {
            this.dispatchPending = false;
            // Moving forward means dy > 0, or no vertical motion with (dx < 0) equal to
            // viewPager.r(); then a non-zero offset targets the next page. Example: at page 2 with
            // offset 300, moving forward gives targetPage 3.
            boolean dispatchSilently = dy > 0 || dy == 0 && (dx < 0) == this.viewPager.r();
            this.targetPage = dispatchSilently && this.pageInfo.offsetPx != 0 ? this.pageInfo.position + 1 : this.pageInfo.position;
            if (this.lastPage != this.targetPage) {
                this.dispatchPageSelected(this.targetPage);
            }
        }

        int position = this.pageInfo.position == -1 ? 0 : this.pageInfo.position;
        this.dispatchPageScrolled(position, this.pageInfo.offsetFraction, this.pageInfo.offsetPx);
        // Ends the scroll once it is aligned on the target, or when there is no target, unless a
        // drag is still in progress (scrollState 1).
        if ((this.pageInfo.position == this.targetPage || this.targetPage == -1) && this.pageInfo.offsetPx == 0 && this.scrollState != 1) {
            this.setScrollState(0);
            this.resetState();
        }

    }

    public final void startDrag(boolean isFakeDrag) {
        this.userInitiated = isFakeDrag;
        this.pageState = isFakeDrag ? 4 : 1;
        // An unfinished target becomes the drag's starting page; otherwise a missing lastPage is
        // taken from layoutManager.J().
        if (this.targetPage != -1) {
            this.lastPage = this.targetPage;
            this.targetPage = -1;
        } else if (this.lastPage == -1) {
            this.lastPage = this.getFirstVisiblePosition();
        }

        this.setScrollState(1);
    }

    public void scrollToPage(int page, boolean smooth) {
        this.pageState = smooth ? 2 : 3;
        this.userInitiated = false;
        // Selection is dispatched only when the page differs from the current target, so repeated
        // calls for the same page dispatch once.
        boolean dispatchSilently = this.targetPage != page;
        this.targetPage = page;
        this.setScrollState(2);
        if (dispatchSilently) {
            this.dispatchPageSelected(page);
        }

    }

    public void setPageListener(ViewPager2.OnPageChangeCallback listener) {
        this.callback = listener;
    }

    public final void dispatchPageSelected(int position) {
        ViewPager2.OnPageChangeCallback listener = this.callback;
        if (listener != null) {
            listener.v(position);
        }

    }

    public final void dispatchPageScrolled(int position, float positionOffset, int positionOffsetPx) {
        ViewPager2.OnPageChangeCallback listener = this.callback;
        if (listener != null) {
            listener.onPageScrolled(position, positionOffset, positionOffsetPx);
        }

    }

    public final int getFirstVisiblePosition() {
        return this.layoutManager.J();
    }

    public static final class PageScrollState {
        /**
         * position -1 means no page, and reset also zeroes both offsets.
         */
        public int position;
        public int offsetPx;
        public float offsetFraction;

        public void reset() {
            this.position = -1;
            this.offsetFraction = 0.0F;
            this.offsetPx = 0;
        }
    }
}
