/*
 * Holds one view reference between attachView and detachView; getView returns null before attach
 * and after detach, so callers must check it.
 */
package com.ralretra.forecastpro.base;

public abstract class Presenter<V extends MvpView> {

	private V view;

	public void attachView(V view) {
		this.view = view;
	}

	public void detachView() {
		view = null;
	}

	public V getView() {
		return view;
	}
}
