package com.quavivel.widgets.tedimagepicker.builder.type;

/**
 * Where the image picker puts its Done button.
 */
public enum ButtonGravity {
    TOP,
    BOTTOM
}
