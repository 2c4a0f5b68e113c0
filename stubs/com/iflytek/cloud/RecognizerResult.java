/*
 * Stand-in for iFlytek's recogniser result: one result in iFlytek's JSON shape.
 */
package com.iflytek.cloud;

public class RecognizerResult {
    private final String json;

    RecognizerResult(String json) {
        this.json = json;
    }

    public String getResultString() {
        return json;
    }
}
