/*
 * Adapts the Xiaomi game-center SDK to the common BaseSdk interface, turning its asynchronous
 * login, payment and exit results into JSON callbacks sent to native code. Login and pay pass a
 * listener to MiCommplatform; each listener maps the result code to a message on the shared
 * handler, and handleMessage then shows a toast and builds the callback. Login state travels
 * through accInfo and pay state through payPrms, so both must be set by the listener or by pay
 * before the handler reads them. Every callback goes out through AndroidNDKHelper under the same
 * "receiveCallBack" name, so the receiver tells them apart only by their contents.
 */
package newsdk.dispatcher;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;

import newsdk.base.BaseSdk;
import newsdk.base.SDKHelper;
import newsdk.easyndk.AndroidNDKHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKDispatcher extends BaseSdk {
	/**
	 * Holds the caller's object from the latest pay call; handler messages read it, so a second
	 * pay before the first result arrives replaces the object the first result is written into.
	 */
	private JSONObject payPrms;
	public static String tag = "BTSDK_JAVA";
	/**
	 * Set by the login listener before it posts any message, so the LOGINSUCCESS branch can read
	 * the uid and session id.
	 */
	private MiAccountInfo accInfo;


	
	@Override
	public void login(JSONObject prms) {
		Log.d(tag,"login");

        // The result arrives later in finishLoginProcess; this method returns at once and reports
        // nothing itself.
        MiCommplatform.getInstance().miLogin(gameactivity, new OnLoginProcessListener() {

			@Override
			public void finishLoginProcess(int code, MiAccountInfo accountInfo) {
                System.out.println("android logcat finishLoginProcess code="+code);
                accInfo = accountInfo;
				// Xiaomi login result codes
				switch (code) {
				case -12:
				     handler.sendEmptyMessage(LOGINCANCEL);
				     break;
		 
				case -102:
				     handler.sendEmptyMessage(LOGINFAIL);
				     break;
		 
				// Two messages are queued in this order, so the game-account toast shows first and
				// the failure callback follows.
				case -106:
				    handler.sendEmptyMessage(LOGINUSEGAMEACCOUNT);
					handler.sendEmptyMessage(LOGINFAIL);
				    break;
		 
				case 0:
				    handler.sendEmptyMessage(LOGINSUCCESS);
				    break;

				default:
				    handler.sendEmptyMessage(LOGINFAIL);
				    break;
				}
				
			}
		});
	}
	
	@Override
	public void logout(JSONObject prms) {
		Log.d(tag,"logout");
        // Logout calls nothing in the Xiaomi SDK and always reports success at once; across the
        // callbacks the first argument is "1" for init, "2" for login, "6" for pay and "8" for
        // logout, with "0" for success and "1" for failure.
        logoutCallBack(SDKHelper.callBack("8", "0", "注销成功", null));
	}

	@Override
	public void pay(JSONObject prms) {
        System.out.println("android logcat recharge prms="+prms);
        try {
            // Stored before any parsing so that the failure path, which sends -18003, can
            // write its error fields into this same object. Each pay result is returned by
            // mutating and sending back the caller's prms.
            payPrms = prms;
            String webInfo=prms.getString("WebInfo");
            JSONObject json= new JSONObject(webInfo);
            String orderId=json.getString("id");
            // ProductPrice must be a decimal integer string, and it is passed to setAmount
            // unchanged; any other price fails the payment.
            int price = Integer.parseInt(prms.getString("ProductPrice"));
            String productId = prms.getString("Pid");
            String areaInfo = prms.getString("ServerID");
            // required fields; a missing one fails the payment
            prms.getString("VIP");
            prms.getString("Balance");
            prms.getString("Uname");
            prms.getString("Ulevel");
            prms.getString("Guild");

            // For example, order id "A1", Pid "p9" and ServerID "s2" give "A1_p9_s2".
            String userinfo=orderId+"_"+productId+"_"+areaInfo;

            MiBuyInfo miBuyInfo = new MiBuyInfo();
            miBuyInfo.setCpOrderId(orderId);
            miBuyInfo.setCpUserInfo(userinfo);
            miBuyInfo.setAmount(price);
            MiCommplatform.getInstance().miUniPay(gameactivity, miBuyInfo, new OnPayProcessListener() {

                @Override
                public void finishPayProcess(int code) {
                    // Xiaomi pay result codes, forwarded to the handler
                    switch (code) {
                        case -18003:
                            handler.sendEmptyMessage(-18003);
                            break;

                        case -18004:
                            handler.sendEmptyMessage(-18004);
                            break;

                        case -18006:
                            handler.sendEmptyMessage(-18006);
                            break;

                        case 0:
                            handler.sendEmptyMessage(0);
                            break;

                        default:
                            handler.sendEmptyMessage(-18003);
                            break;
                    }
                }
            });


        } catch (JSONException | NumberFormatException e) {
            e.printStackTrace();
            handler.sendEmptyMessage(-18003);
        }
	}

	
	@Override
	public void initialize(JSONObject prms) {
		Log.d(tag,"initialize");
        // This runs before the init callback, so the SDK has the user's agreement before the game
        // is told it is ready.
        MiCommplatform.getInstance().onUserAgreed(gameactivity);

        initCallBack(SDKHelper.callBack("1", "0", "初始化成功", null));
	}

	
	@Override
	public void exit(JSONObject prms) {
		Log.d(tag,"exit");
        MiCommplatform.getInstance().miAppExit(gameactivity, new OnExitListner() {
            @Override
            public void onExit(int code) {
                // Only 10001 ends the process; any other code returns and leaves the game running.
                if (code == 10001) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        });
	}

	
	@Override
	public String getPlatform() {
		return "xiaomi";
	}

	
	@Override
	public void enterUserCenter(JSONObject prms) {
		Log.d(tag,"enterUserCenter");

	}

	
	@Override
	public void showToolBar(JSONObject prms) {
		Log.d(tag,"showToolBar");

	}

	
	@Override
	public void hideToolBar(JSONObject prms) {
		Log.d(tag,"hideToolBar");

	}

	
	@Override
	public void initCallBack(JSONObject prms) {
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
	}

	
	@Override
	public void payCallBack(JSONObject prms) {
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
	}

	
	@Override
	public void loginCallBack(JSONObject prms) {
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
	}

	
	@Override
	public void logoutCallBack(JSONObject prms) {
		AndroidNDKHelper.SendMessageWithParameters("receiveCallBack", prms);
	}

	
	@Override
	public void onCreate(Activity activity) {
		super.onCreate(activity);	
	}

	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * Message values for login results; they match the switch cases in handleMessage.
	 */
	public static final int LOGINSUCCESS =  0x1111;
	public static final int LOGINFAIL = 0x1112;
	public static final int LOGINCANCEL = 0x1113;
	public static final int LOGINUSEGAMEACCOUNT = 0x1114;

	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object, so toasts
	 * and callbacks run on that thread and not on whichever thread the SDK listener calls from.
	 */
	final Handler handler = new Handler(){
	    @Override
        public void handleMessage(Message msg) {
                    switch (msg.what) {
                        case LOGINSUCCESS:
							Toast.makeText(gameactivity, "登录成功", Toast.LENGTH_LONG).show();
							HashMap<String,Object> maps = new HashMap<String,Object>();
							// The uid is sent as a string, along with the session id, so the game
							// can check the login with its server.
							maps.put("uid",String.valueOf(accInfo.getUid()));
							maps.put("sid",accInfo.getSessionId());
                            loginCallBack(SDKHelper.callBack("2", "0", "登陆成功", maps));
                            break;
                        case LOGINFAIL:
                        	Toast.makeText(gameactivity, "登录失败", Toast.LENGTH_LONG).show();
                            loginCallBack(SDKHelper.callBack("2", "1", "登陆失败(2-201)", null));
                            break;
                        case LOGINCANCEL:
                        	Toast.makeText(gameactivity, "取消登录", Toast.LENGTH_LONG).show();
                            loginCallBack(SDKHelper.callBack("2", "1", "取消登录", null));
                            break;
                        // Sends no callback; the LOGINFAIL message queued right after it reports
                        // the result.
                        case LOGINUSEGAMEACCOUNT:
                        	Toast.makeText(gameactivity, "使用游戏账户登录", Toast.LENGTH_LONG).show();
                        	break;
                        case -18003:
                            // The error fields are written into the caller's own pay object, so
                            // the game gets back every field it sent along with the result.
                            try {
                                payPrms.put("errornu", "1");
                                payPrms.put("errordesc", "购买失败(2-301)");
                                payPrms.put("ActionType", "6");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            payCallBack(payPrms);
                            Toast.makeText(gameactivity, "购买失败(2-301)", Toast.LENGTH_LONG).show();
                            break;
                        case -18004:
                            try {
                                payPrms.put("errornu", "1");
                                payPrms.put("errordesc", "取消充值(2-301)");
                                payPrms.put("ActionType", "6");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            payCallBack(payPrms);
                            Toast.makeText(gameactivity, "取消购买", Toast.LENGTH_LONG).show();
                            break;
                        // An order already in progress brings only a toast, so no pay callback is
                        // sent for this code.
                        case -18006:
                            Toast.makeText(gameactivity, "购买操作正在进行中", Toast.LENGTH_LONG).show();
                            break;
                        case 0:
                            try {
                                payPrms.put("errornu", "0");
                                payPrms.put("errordesc", "充值成功");
                                payPrms.put("ActionType", "6");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            payCallBack(payPrms);
                            Toast.makeText(gameactivity, "购买成功", Toast.LENGTH_LONG).show();
                            break;
                        // Any other message value sends a new failure object rather than payPrms,
                        // so the caller's fields are not echoed back.
                        default:
                            payCallBack(SDKHelper.callBack("6", "1", "购买失败(2-301)", null));
                            break;
                    }
                }
	};


}
