/*
 * Search contract: start a search by an id or by a home id, or clear the current search.
 */
package com.quavivel.intefaces;

public interface Searchable {
    void searchWithId(String id);
    void searchByHomeId(String id);
    void cleanSearch();
}
