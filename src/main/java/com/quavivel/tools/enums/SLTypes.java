/*
 * Row kinds: one header, one section header and five section-body variants.
 */
package com.quavivel.tools.enums;

public enum  SLTypes {
	HEADER,
	SECTION_HEADER,
	SECTION_BODY_PERSONAL_INFO,
	SECTION_BODY_PROPERTY_INFO,
	SECTION_BODY_PROPERTY_TYPE,
	SECTION_BODY_REGION_DISTRICT,
	SECTION_BODY_ADDRESS
}
