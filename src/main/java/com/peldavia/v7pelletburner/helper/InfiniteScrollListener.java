/*
 * Calls loadMore when a list is scrolled to within bufferItemCount items of its end, then holds
 * back until the adapter's item count grows. A subclass supplies loadMore, and currentPage counts
 * the loads completed so far.
 */
package com.peldavia.v7pelletburner.helper;

import android.widget.AbsListView;

public abstract class InfiniteScrollListener implements AbsListView.OnScrollListener {

    private int bufferItemCount = 10; // number of items buffer
    private int currentPage = 0;
    private int itemCount = 0;
    /**
     * Starts true so that the first growth of the list counts as a finished page instead of
     * starting a load.
     */
    private boolean isLoading = true;

    public InfiniteScrollListener(int bufferItemCount) {
        this.bufferItemCount = bufferItemCount;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        // The list shrank, for example after a reset, so the count is resynced; an empty list
        // waits to be filled again.
        if(totalItemCount < itemCount){
            this.itemCount = totalItemCount;
            if(totalItemCount == 0){
                this.isLoading = true;
            }
        }

        // Growth in item count marks the pending load as done.
        if (isLoading && (totalItemCount > itemCount)) {
            isLoading = false;
            itemCount = totalItemCount;
            currentPage++;
        }

        // Example: 50 items, 10 visible and a buffer of 10 start a load once firstVisibleItem
        // reaches 30.
        if (!isLoading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + bufferItemCount)) {
            loadMore(currentPage + 1, totalItemCount);
            isLoading = true;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // nothing to do
    }

    public abstract void loadMore(int page, int totalItemsCount);
}
