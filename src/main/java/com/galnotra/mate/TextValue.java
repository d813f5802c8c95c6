/*
 * Wraps one mutable string value behind a getter and setter.
 */
package com.galnotra.mate;

public class TextValue {
    String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
