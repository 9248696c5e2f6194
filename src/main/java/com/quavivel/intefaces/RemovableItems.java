/*
 * Removes the item at a given position from the implementer's collection.
 */
package com.quavivel.intefaces;

public interface RemovableItems {
    void removeItem(int position);
}
