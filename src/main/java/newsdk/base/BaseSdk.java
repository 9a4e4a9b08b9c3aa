package newsdk.base;

import android.app.Activity;

import org.json.JSONObject;

/**
 * Base of a store's SDK dispatcher: the game engine calls the JSONObject methods by name through
 * AndroidNDKHelper, and each result goes back to the game through one of the callbacks.
 */
public abstract class BaseSdk {
	protected Activity gameactivity;

	public abstract void login(JSONObject prms);

	public abstract void logout(JSONObject prms);

	public abstract void pay(JSONObject prms);

	public abstract void initialize(JSONObject prms);

	public abstract void exit(JSONObject prms);

	public abstract String getPlatform();

	public abstract void enterUserCenter(JSONObject prms);

	public abstract void showToolBar(JSONObject prms);

	public abstract void hideToolBar(JSONObject prms);

	public abstract void initCallBack(JSONObject prms);

	public abstract void payCallBack(JSONObject prms);

	public abstract void loginCallBack(JSONObject prms);

	public abstract void logoutCallBack(JSONObject prms);

	public void onCreate(Activity activity) {
		gameactivity = activity;
	}

	public void onDestroy() {
	}
}
