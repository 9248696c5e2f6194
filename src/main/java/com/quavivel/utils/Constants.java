/*
 * Holds one public, static, reassignable array of fixed numeric id strings.
 */
package com.quavivel.utils;

public class Constants {
	public static String[]  IDS_ARRAY = new String[]{"115714", "115713","84584","84586","84587", "84588", "84589",
			"84590", "84591", "84592", "84593"};
}
