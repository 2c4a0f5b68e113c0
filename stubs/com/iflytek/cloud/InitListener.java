/*
 * Stand-in for iFlytek's init listener: told the recogniser's init code, 0 for success.
 */
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
