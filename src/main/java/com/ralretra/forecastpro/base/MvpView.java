/*
 * Empty marker type that bounds Presenter's view parameter.
 */
package com.ralretra.forecastpro.base;

public interface MvpView {
}
