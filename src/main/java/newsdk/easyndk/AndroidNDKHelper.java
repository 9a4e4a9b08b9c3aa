package newsdk.easyndk;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bridge to the game engine. A message either way is one JSON object: the method name under
 * "method" and its JSONObject parameters under "params".
 */
public class AndroidNDKHelper {
	private static final String TAG = "AndroidNDKHelper";
	// One receiver per class: a receiver made anew, as when the activity is created again, takes
	// the place of the old one.
	private static final Map<Class<?>, Object> receivers = new LinkedHashMap<Class<?>, Object>();

	/** Implemented by the engine's C++ side. */
	private static native void CPPNativeCallHandler(String json);

	/** Registers an object whose public methods taking a JSONObject the engine may call. */
	public static synchronized void AddNDKReceiver(Object receiver) {
		receivers.put(receiver.getClass(), receiver);
	}

	public static void SendMessageWithParameters(String methodName, JSONObject params) {
		JSONObject message = new JSONObject();
		try {
			message.put("method", methodName);
			message.put("params", params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		CPPNativeCallHandler(message.toString());
	}

	/** The engine's entry: runs the named method on the registered object that has it, on the UI thread. */
	public static void ReceiveCppMessage(String json) {
		final JSONObject message;
		try {
			message = new JSONObject(json);
		} catch (JSONException e) {
			Log.e(TAG, "not a JSON message: " + json);
			return;
		}
		final String methodName = message.optString("method");
		final JSONObject params = message.optJSONObject("params");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				invoke(methodName, params);
			}
		});
	}

	private static synchronized void invoke(String methodName, JSONObject params) {
		for (Object receiver : receivers.values()) {
			Method method;
			try {
				method = receiver.getClass().getMethod(methodName, JSONObject.class);
			} catch (NoSuchMethodException e) {
				continue;
			}
			try {
				method.invoke(receiver, params);
			} catch (Exception e) {
				Log.e(TAG, methodName + " failed", e);
			}
			return;
		}
		Log.e(TAG, "no receiver has " + methodName);
	}
}
