package com.quavivel.utils;

import android.view.View;

import com.quavivel.intefaces.PagerItemClick;

public class ClickSingltone implements PagerItemClick{
	private static final ClickSingltone ourInstance = new ClickSingltone();

	public static ClickSingltone getInstance() {
		return ourInstance;
	}

	private ClickSingltone() {	}
	private PagerItemClick mainClickListener;

	public PagerItemClick getMainClickListener() {
		return mainClickListener;
	}

	public void setMainClickListener(PagerItemClick mainClickListener) {
		this.mainClickListener = mainClickListener;
	}

	/**
	 * Forwards every click to mainClickListener, which must be set first; a null listener throws
	 * here.
	 */
	@Override
	public void onPagerItemClick(View v, int position) {
		mainClickListener.onPagerItemClick(v, position);
	}
}
