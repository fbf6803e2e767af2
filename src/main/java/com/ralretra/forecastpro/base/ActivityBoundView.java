/*
 * Marker interface implemented by BaseView; it adds no methods to ActivityView.
 */
package com.ralretra.forecastpro.base;

public interface ActivityBoundView extends ActivityView {
}
