/*
 * Stand-in for an outside first-open tracking SDK's callback (served by no registry here).
 */
package com.lib.jsdk.callback;

public interface OnRegisterListner {
    void onSuccess();
}
