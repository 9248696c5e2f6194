/*
 * Builds the flat row list for the apartment screen: a header, a facilities section header with
 * one body row per facility string, then an additional-info section header with one body row per
 * entry. One overload reads both string lists from resource arrays, the other takes them from the
 * caller; neither adds a footer.
 */
package com.quavivel.tools;

import android.content.Context;

import com.quavivel.R;
import com.quavivel.tools.viewtypes.ApartmentViewTypes;

import java.util.ArrayList;
import java.util.List;

public class ApartmentDataTool {

	public static List<ApartmentViewTypes> generateData(Context context){
		List<ApartmentViewTypes> result = new ArrayList<>();
		result.add(ApartmentViewTypes.createHeader());
		result.add(ApartmentViewTypes.createSectionHeader(context.getString(R.string.facilities)));
		String[] facilities = context.getResources().getStringArray(R.array.facalities_array);
		for(String entry:facilities){
			result.add(ApartmentViewTypes.createSectionBody(entry));
		}
		result.add(ApartmentViewTypes.createSectionHeader(context.getString(R.string.addition_info)));
		String[] additionalInfo = context.getResources().getStringArray(R.array.addition_info_array);
		for(String entry:additionalInfo){
			result.add(ApartmentViewTypes.createSectionBody(entry));
		}
		return result;
	}

	public static List<ApartmentViewTypes> generateData(Context context, String[] facility, String[] extraInfo) {
		List<ApartmentViewTypes> result = new ArrayList<>();
		result.add(ApartmentViewTypes.createHeader());
		result.add(ApartmentViewTypes.createSectionHeader(context.getString(R.string.facilities)));

		// Each array must be non-null; an empty one yields its section header with no body rows.
		// With 3 facilities and 2 extras the list has 1 + 1 + 3 + 1 + 2 = 8 rows.
		for(String entry:facility){
			result.add(ApartmentViewTypes.createSectionBody(entry));
		}
		result.add(ApartmentViewTypes.createSectionHeader(context.getString(R.string.addition_info)));

		for(String entry:extraInfo){
			result.add(ApartmentViewTypes.createSectionBody(entry));
		}
		return result;
	}
}
