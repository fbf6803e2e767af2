/*
 * FrameLayout base for sub-views. The constructor links to the BaseActivity when the context is
 * one and calls its onAttached. Subclasses supply loadData.
 */
package com.ralretra.forecastpro.base;

import android.content.Context;
import android.widget.FrameLayout;


public abstract class BaseView extends FrameLayout implements ActivityBoundView {

	private BaseActivity activity;


	public BaseView(final Context context) {
		super(context);
		attachActivity(context);
	}

	/**
	 * Attach the BaseActivity to view
	 */
	private void attachActivity(final Context context) {
		// Any other context leaves activity null, so getBaseActivity then returns null.
		if (context instanceof BaseActivity) {
			activity = (BaseActivity) context;
			activity.onAttached();
		}
	}

	public BaseActivity getBaseActivity() {
		return activity;
	}
	
	/**
	 * load all data
	 */
	
	protected abstract void loadData();

}
