/*
 * Stand-in for iFlytek's speech error: an error code.
 */
package com.iflytek.cloud;

public class SpeechError extends Exception {
    private final int code;

    SpeechError(int code) {
        this.code = code;
    }

    public int getErrorCode() {
        return code;
    }
}
