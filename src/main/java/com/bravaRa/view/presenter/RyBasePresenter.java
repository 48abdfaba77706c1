package com.bravaRa.view.presenter;

/** Base of the presenters; V is the view a presenter reports to. */
public abstract class RyBasePresenter<V> {
}
