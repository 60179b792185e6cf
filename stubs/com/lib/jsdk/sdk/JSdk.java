/*
 * Stand-in for an outside first-open tracking SDK (served by no registry here). It makes no
 * network call and sends nothing: it reports success to the listener.
 */
package com.lib.jsdk.sdk;

import android.content.Context;

import com.lib.jsdk.callback.OnRegisterListner;

public class JSdk {
    public void register(Context context, boolean debug, String email, String appName, String url, OnRegisterListner listener) {
        listener.onSuccess();
    }
}
