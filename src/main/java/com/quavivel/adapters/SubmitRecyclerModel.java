/*
 * Holds a recycler item's view type, set through the constructor.
 */
package com.quavivel.adapters;

public class SubmitRecyclerModel {

    public int itemViewType = 0;

    public SubmitRecyclerModel(int itemViewType) {
        this.itemViewType = itemViewType;
    }

}
