package com.quavivel.widgets;

/**
 * The corner of the icon where {@link DrawableBadge} draws its count.
 */
public enum BadgePosition {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
}
