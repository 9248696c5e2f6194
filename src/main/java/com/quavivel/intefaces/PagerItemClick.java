/*
 * Click callback for a pager item, passing the clicked view and its home id.
 */
package com.quavivel.intefaces;

import android.view.View;

public interface PagerItemClick {
    void onPagerItemClick(View view, int homeId);
}
