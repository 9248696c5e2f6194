/*
 * Callback invoked when a list needs its next page of items loaded.
 */
package com.quavivel.intefaces;

public interface OnLoadMoreListener {
    void onLoadMore();
}
