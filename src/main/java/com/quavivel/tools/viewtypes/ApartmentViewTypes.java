/*
 * Immutable row descriptor pairing an AVBodyAdapter row-type constant with optional text; the four
 * factory methods fix the type, so callers cannot pair text with an arbitrary type.
 */
package com.quavivel.tools.viewtypes;

import com.quavivel.adapters.apartment.AVBodyAdapter;

public class ApartmentViewTypes {
	private int type;
	private String text;

	/**
	 * Used by the header and footer factories, which leave text null.
	 */
	private ApartmentViewTypes(int type) {
		this.type = type;
	}

	private ApartmentViewTypes(int type, String text) {
		this.text = text;
		this.type = type;
	}

	public static ApartmentViewTypes createHeader() {
		return new ApartmentViewTypes(AVBodyAdapter.HEADER);
	}

	public static ApartmentViewTypes createSectionHeader(String text) {
		return new ApartmentViewTypes(AVBodyAdapter.SECTION_HEADER, text);
	}

	public static ApartmentViewTypes createSectionBody(String text) {
		return new ApartmentViewTypes(AVBodyAdapter.SECTION_BODY, text);
	}

	public static ApartmentViewTypes createFooter() {
		return new ApartmentViewTypes(AVBodyAdapter.FOOTER);
	}

	public int getType() {
		return type;
	}

	public String getText() {
		return text;
	}
}
