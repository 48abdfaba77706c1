package com.bravaRa.view;

import android.content.Context;

import com.bravaRa.view.presenter.RyBasePresenter;

/** The pay screen's name for RyBaseDialog. */
public abstract class TgBaseDialog<V, P extends RyBasePresenter<V>> extends RyBaseDialog<V, P> {
	/**
	 * Adds nothing; it only passes the context up.
	 */
	public TgBaseDialog(Context context) {
		super(context);
	}
}
