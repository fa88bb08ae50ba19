/*
 * Immutable pair of key and value strings, both final and set once in the constructor.
 */
package com.garvario.trivia.trivia_android.model;

public class FormParam {

    private final String key;
    private final String value;

    public FormParam(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }
}
