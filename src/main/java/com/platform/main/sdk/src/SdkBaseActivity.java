/*
 * Bridges the game's login, payment and exit requests to the MiCommplatform SDK and reports the
 * results as toasts. SDK callbacks may arrive off the UI thread, so finishLoginProcess and the pay
 * listener only turn result codes into Message.what values and post them to handler, which shows
 * the toast on its own thread. A successful login stores the account in accInfo. The handler then
 * copies its uid into userId and passes the session id up through onGotAuthorizationCode. recharge
 * later reads userId to build the order id, so a login should complete before a purchase.
 */
package com.platform.main.sdk.src;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.platform.main.sdk.base.InterfaceAndroid;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiAppInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class SdkBaseActivity extends InterfaceAndroid implements OnLoginProcessListener {
    public static MiAppInfo appInfo;
    /**
     * Set by finishLoginProcess before any message is posted, so case 30000 reads the account
     * delivered by that same callback.
     */
    private MiAccountInfo accInfo;
    /**
     * Null until a successful login; recharge joins it into the order id, where a null becomes the
     * text "null".
     */
    private String userId = null;

    /**
     * Built without an explicit Looper, so it runs on the looper of the thread that constructs the
     * activity; its case values are the local codes posted by the login and pay listeners.
     */
    final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    Toast.makeText(getApplicationContext(), "购买成功", Toast.LENGTH_LONG).show();
                    break;
                case -18003:
                    Toast.makeText(getApplicationContext(), "购买失败(2-301)", Toast.LENGTH_LONG).show();
                    break;
                case -18004:
                    Toast.makeText(getApplicationContext(), "取消购买", Toast.LENGTH_LONG).show();
                    break;
                case -18006:
                    Toast.makeText(getApplicationContext(), "购买操作正在进行中", Toast.LENGTH_LONG).show();
                    break;
                case 10000:
                    Toast.makeText(SdkBaseActivity.this, "取消登录", Toast.LENGTH_LONG).show();
                    break;
                case 20000:
                    Toast.makeText(SdkBaseActivity.this, "登录失败", Toast.LENGTH_LONG).show();
                    break;
                case 30000:
                    Toast.makeText(SdkBaseActivity.this, "登录成功", Toast.LENGTH_LONG).show();
                    // This depends on accInfo having been assigned in finishLoginProcess before
                    // message 30000 was sent.
                    String uidw = accInfo.getUid();
                    setUserId(String.valueOf(uidw));
                    String sessionw = accInfo.getSessionId();
                    // The session id is passed up as the authorization code, and the second
                    // argument is always empty here.
                    onGotAuthorizationCode(sessionw, "");
                    break;
                case 40000:
                    Toast.makeText(SdkBaseActivity.this, "使用游戏账户登录", Toast.LENGTH_LONG).show();
                    break;
                default:
                    break;
            }
        }

    };

    protected void initSDK() {
        MiCommplatform.getInstance().onUserAgreed(SdkBaseActivity.this);
    }

    @Override
    public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
        //（该回调运行在非UI线程中）
        System.out.println("android logcat finishLoginProcess code=" + code);
        accInfo = accountInfo;
        // Remaps the SDK login codes onto the handler's own values: 0 to 30000, -106 to 40000,
        // -102 to 20000 and -12 to 10000. Any other code is dropped without a toast.
        switch (code) {
            case 0: // success
                handler.sendEmptyMessage(30000);
                break;
            case -106:
                handler.sendEmptyMessage(40000);
                break;
            case -102:
                handler.sendEmptyMessage(20000);
                break;
            case -12:
                handler.sendEmptyMessage(10000);
                break;
            default:
                break;
        }
    }

    protected void accountLogin() {
        // The activity serves as both the context and the OnLoginProcessListener, so the result
        // comes back through finishLoginProcess.
        MiCommplatform.getInstance().miLogin(SdkBaseActivity.this, SdkBaseActivity.this);
    }


    protected void showBar() {
    }

    protected void recharge(JSONObject prms) throws NumberFormatException, JSONException {
        System.out.println("android logcat recharge prms=" + prms);
        MiBuyInfo miBuyInfo = new MiBuyInfo();
        // coins arrives as a string; a non-numeric value throws NumberFormatException to the
        // caller, and a missing key throws JSONException.
        int coins = Integer.parseInt(prms.getString("coins"));
        String time = prms.getString("serverTime");
        String groupId = prms.getString("groupId");

        String vip = null;
        String gold_num = null;
        String appUname = null;
        String appUlevel = null;
        String guild = null;
        String payType = null;
        String amount = null;
        String otherInfo = null;
        Log.d("sanguo", "pay prms:" + prms.toString());
        // vip, appUname and appUlevel are read only when gold_num is present, and then all three
        // are required; guild, payType, amount and otherInfo stay optional.
        if (prms.has("gold_num")) {
            gold_num = prms.getString("gold_num");
            vip = prms.getString("vip");
            appUname = prms.getString("appUname");
            appUlevel = prms.getString("appUlevel");
            if (prms.has("guild")) {
                guild = prms.getString("guild");
            }
            if (prms.has("payType")) {
                payType = prms.getString("payType");
            }
            if (prms.has("amount")) {
                amount = prms.getString("amount");
            }
            if (prms.has("otherInfo")) {
                otherInfo = prms.getString("otherInfo");
            }

        }

        // Builds the user info by appending each non-blank optional field after an underscore. For
        // example, groupId "3", payType "card", no amount and otherInfo "x" give "3_card_x".
        String info = groupId;
        if (!isNullOrEmpty(payType)) {
            info = info + "_" + payType;
        }

        if (!isNullOrEmpty(amount)) {
            info = info + "_" + amount;
        }

        if (!isNullOrEmpty(otherInfo)) {
            info = info + "_" + otherInfo;
        }

        // The order id is the server time joined to the logged-in user id with "&".
        miBuyInfo.setCpOrderId(time + "&" + getUserId_2());
        miBuyInfo.setCpUserInfo(info);
        // Integer division drops the remainder, so 65 coins becomes an amount of 6.
        miBuyInfo.setAmount(coins / 10);

        try {
            System.out.println("android logcat " + miBuyInfo.toString());
            System.out.println("android logcat getAmount=" + miBuyInfo.getAmount());
            System.out.println("android logcat getCount=" + miBuyInfo.getCount());
            System.out.println("android logcat getCpOrderId=" + miBuyInfo.getCpOrderId());
            System.out.println("android logcat getCpUserInfo=" + miBuyInfo.getCpUserInfo());
            System.out.println("android logcat getProductCode=" + miBuyInfo.getProductCode());

            // Each of the four handled result codes is forwarded unchanged as the message id, and
            // any other code shows nothing.
            MiCommplatform.getInstance().miUniPay(SdkBaseActivity.this, miBuyInfo, new OnPayProcessListener() {
                @Override
                public void finishPayProcess(int code) {
                    switch (code) {
                        case 0:
                            handler.sendEmptyMessage(0);
                            break;
                        case -18006:
                            handler.sendEmptyMessage(-18006);
                            break;
                        case -18004:
                            handler.sendEmptyMessage(-18004);
                            break;
                        case -18003:
                            handler.sendEmptyMessage(-18003);
                            break;
                        default:
                            break;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void doLogout() {
    }

    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device
        ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        // A null list is treated as not being in the foreground.
        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName) && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }

        return false;
    }

    public void dkAccountManager() {
        // Shows a notice dialog whose single button just dismisses it.
        new AlertDialog.Builder(SdkBaseActivity.this).setMessage("此功能暂未开启").setTitle("提示！").setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    public String getUserId_2() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public void doExit() {
        Log.d("ceshi","exit");
        MiCommplatform.getInstance().miAppExit(this, new OnExitListner() {

            @Override
            public void onExit(int code) {
                // Only exit code 10001 kills the app's own process; any other code leaves it
                // running.
                if (code == 10001) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
    }

}
