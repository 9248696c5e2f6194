/*
 * Reacts when a search item is picked, when a search at the current location is asked for, and
 * when the list of selected items changes.
 */
package com.quavivel.listeners;

import com.quavivel.models.SearchItem;

import java.util.List;

public interface SearchSelectListener {
    void onItemSelected(SearchItem item);

    void onSearchCurrentLocation();

    void onSelectChanged(List<SearchItem> lastSelected);
}
