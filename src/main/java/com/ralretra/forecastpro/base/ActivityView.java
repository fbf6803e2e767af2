/*
 * Marker interface for activity-backed views; it adds nothing to MvpView.
 */
package com.ralretra.forecastpro.base;

public interface ActivityView extends MvpView {
}
