package com.ralretra.forecastpro.weather.units;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The screens showing one display setting; each unit class says which callback a change calls. */
public abstract class UnitListeners {
    private final List<Object> listeners = new CopyOnWriteArrayList<>();

    void add(Object listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    void remove(Object listener) {
        listeners.remove(listener);
    }

    /** The setting changed: every registered screen redraws it. */
    public void onChanged() {
        for (Object listener : listeners) dispatch(listener);
    }

    abstract void dispatch(Object listener);
}
