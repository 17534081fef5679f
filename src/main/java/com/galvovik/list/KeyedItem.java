/*
 * Pairs a database key with its converted value; only the value can be read back.
 */
package com.galvovik.list;

public class KeyedItem<T> {

    private T value;
    private String key;

    public KeyedItem(String key, T value) {
        this.key = key;
        this.value = value;
    }

    public T getValue() {
        return value;
    }
}
