/*
 * One process-wide PagerItemClick that forwards every pager click to whichever listener was set
 * last.
 */
package com.quavivel.utils;

import android.view.View;

import com.quavivel.intefaces.PagerItemClick;

public class ClickSingleton implements PagerItemClick{
	private static final ClickSingleton ourInstance = new ClickSingleton();

	public static ClickSingleton getInstance() {
		return ourInstance;
	}

	private ClickSingleton() {	}
	private PagerItemClick mainClickListener;

	public PagerItemClick getMainClickListener() {
		return mainClickListener;
	}

	public void setMainClickListener(PagerItemClick mainClickListener) {
		this.mainClickListener = mainClickListener;
	}

	@Override
	public void onPagerItemClick(View v, int position) {
		// A listener must be set first; with none, this call throws NullPointerException.
		mainClickListener.onPagerItemClick(v, position);
	}
}
