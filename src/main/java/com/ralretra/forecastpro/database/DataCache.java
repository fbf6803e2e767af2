/*
 * Keeps objects in memory in one shared instance, in three separate maps keyed by runtime class,
 * by int index and by string. get reads an entry and pop reads and removes it. The casts are
 * unchecked, so a value of the wrong type fails only at the caller.
 */
package com.ralretra.forecastpro.database;

import java.util.HashMap;
import java.util.Map;

public class DataCache {

    private Map<Class<?>, Object> dataMap = new HashMap<>();

    private Map<Integer, Object> dataListMap = new HashMap<>();

    private Map<String, Object> dataStringMap = new HashMap<>();

    private static DataCache instance;

    /**
     * Creates the shared instance on the first call; every later call returns that same object.
     */
    public static DataCache getInstance() {
        if (instance == null) {
            // double-checked locking
            synchronized (DataCache.class) {
                if (instance == null) {
                    instance = new DataCache();
                }
            }
        }

        return instance;
    }

    public Map<String, Object> getDataStringMap() {
        // Returns the live map, so changes made through it change the cache.
        return dataStringMap;
    }

    public <T> void push(T data) {
        // Keyed by the runtime class, so get with a parent class does not find a subclass
        // instance.
        dataMap.put(data.getClass(), data);
    }

    /**
     * Removes the entry after reading it; returns null if the class was absent.
     */
    public <T> T pop(Class clazz) {
        T t = (T) dataMap.get(clazz);
        dataMap.remove(clazz);
        return t;
    }

    public <T> T get(Class clazz) {
        T t = (T) dataMap.get(clazz);
        return t;
    }

    public <T> void push(int index, T data) {
        dataListMap.put(index, data);
    }

    public <T> T pop(int index) {
        T t = (T) dataListMap.get(index);
        dataListMap.remove(index);
        return t;
    }

    public <T> T get(int index) {
        T t = (T) dataListMap.get(index);
        return t;
    }

    /**
     * Stores data under a string key.
     */
    public <T> void push(String key, T data) {
        dataStringMap.put(key, data);
    }

    public <T> T pop(String key) {
        T t = (T) dataStringMap.get(key);
        dataStringMap.remove(key);
        return t;
    }

    public <T> T get(String key) {
        T t = (T) dataStringMap.get(key);
        return t;
    }

}
