package newsdk.base;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SDKHelper {
	/**
	 * Builds the answer a callback sends to the game: ActionType, errornu and errordesc, plus each
	 * entry of map when map is not null.
	 */
	public static JSONObject callBack(String actionType, String errornu, String errordesc, Map<String, ?> map) {
		JSONObject json = new JSONObject();
		try {
			json.put("ActionType", actionType);
			json.put("errornu", errornu);
			json.put("errordesc", errordesc);
			if (map != null) {
				for (Map.Entry<String, ?> entry : map.entrySet()) {
					json.put(entry.getKey(), entry.getValue());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
