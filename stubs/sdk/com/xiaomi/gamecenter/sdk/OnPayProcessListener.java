// Stand-in for the store's account and payment SDK, which no registry serves; see README.md.
package com.xiaomi.gamecenter.sdk;

public interface OnPayProcessListener {
    void finishPayProcess(int code);
}
