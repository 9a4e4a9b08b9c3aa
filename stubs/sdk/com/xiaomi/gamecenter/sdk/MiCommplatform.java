// Stand-in for the store's account and payment SDK, which no registry serves; see README.md.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Random;
import java.util.UUID;

/** Answers each call at once through the listener the caller hands in. */
public class MiCommplatform {
    private static MiCommplatform instance;
    private final Random random = new Random();
    // What the calls answer; only test code changes them. Nobody pays here, so a payment ends as
    // cancelled (-18004); 10001 is the code on which the game may end.
    private int loginCode = 0;
    private int payCode = -18004;
    private int exitCode = 10001;
    private boolean userAgreed;

    public static synchronized MiCommplatform getInstance() {
        if (instance == null) {
            instance = new MiCommplatform();
        }
        return instance;
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    /** Signs in with a new account; a failed sign-in hands on no account. */
    public void miLogin(Activity activity, OnLoginProcessListener listener) {
        MiAccountInfo account = null;
        if (loginCode == 0) {
            account = new MiAccountInfo(String.valueOf(1 + random.nextInt(Integer.MAX_VALUE)),
                    UUID.randomUUID().toString());
        }
        listener.finishLoginProcess(loginCode, account);
    }

    public void miUniPay(Activity activity, MiBuyInfo info, OnPayProcessListener listener) {
        listener.finishPayProcess(payCode);
    }

    public void miAppExit(Activity activity, OnExitListner listener) {
        listener.onExit(exitCode);
    }
}
