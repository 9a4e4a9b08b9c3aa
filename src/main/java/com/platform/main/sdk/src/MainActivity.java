/*
 * Starts the store SDK dispatcher and the in-game browser with the activity, registers both with
 * AndroidNDKHelper so engine calls reach them, and hands pause, resume, activity results and
 * destroy on to them.
 */
package com.platform.main.sdk.src;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.platform.unitils.InnerBrowser;

import newsdk.dispatcher.SDKDispatcher;
import newsdk.easyndk.AndroidNDKHelper;

/** The game's activity: joins the SDK dispatcher and the web view to the engine bridge. */
public class MainActivity extends Activity {
    private SDKDispatcher sdk;
    private InnerBrowser browser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sdk = new SDKDispatcher();
        sdk.onCreate(this);
        browser = InnerBrowser.getInstance(this);
        // AndroidNDKHelper tries receivers in registration order and runs only the first that has
        // the named method, so a name both objects share goes to sdk.
        AndroidNDKHelper.AddNDKReceiver(sdk);
        AndroidNDKHelper.AddNDKReceiver(browser);
    }

    @Override
    protected void onPause() {
        super.onPause();
        browser.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        browser.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        browser.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        sdk.onDestroy();
        super.onDestroy();
    }
}
