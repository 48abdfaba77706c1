package com.bravaRa.view.imview;

/** The pay screen, as PayPresenter knows it. */
public interface TgPayView {
}
