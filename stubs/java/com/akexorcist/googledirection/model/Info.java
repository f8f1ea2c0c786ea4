// Stand-in for the googledirection library's Info: a distance (metres) or duration (seconds) with its text.
package com.akexorcist.googledirection.model;

public final class Info {
    private final String value;
    private final String text;

    public Info(String value, String text) {
        this.value = value;
        this.text = text;
    }

    public String getValue() {
        return value;
    }

    public String getText() {
        return text;
    }
}
