/*
 * Declares an empty public class that has no members.
 */
package com.quavivel;

@SuppressWarnings("unused")
public class DataBindingInfo {

}
