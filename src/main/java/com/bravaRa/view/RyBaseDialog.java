package com.bravaRa.view;

import android.content.Context;
import android.os.Bundle;

import com.bravaRa.view.com.RyComDialog;
import com.bravaRa.view.presenter.RyBasePresenter;

/**
 * Base of the screens that work through a presenter: the presenter is created when the dialog is
 * created, before the subclass's onCreate body runs.
 */
public abstract class RyBaseDialog<V, P extends RyBasePresenter<V>> extends RyComDialog {
	/** How the screen was opened; read by the register screen. */
	public int loginType;
	protected P mPresenter;

	public RyBaseDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after RyComDialog's onCreate and before the rest of the subclass's onCreate.
		mPresenter = createPresenter();
	}

	protected abstract P createPresenter();
}
