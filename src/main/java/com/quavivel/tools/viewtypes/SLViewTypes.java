/*
 * Declares an empty class, with no declared fields or methods.
 */
package com.quavivel.tools.viewtypes;

public class SLViewTypes {
}
