package com.quavivel.widgets.tedimagepicker.builder.type;

/**
 * Whether the image picker takes one image or several.
 */
public enum SelectType {
    SINGLE,
    MULTI
}
