/*
 * Callback that receives the updated list of homes whenever data changes.
 */
package com.quavivel.intefaces;

import com.quavivel.models.Home;

import java.util.List;

public interface DataChangeListener {
    void onDataChange(List<Home> data);
}
