/*
 * Reads server JSON into model objects stored on a Response. parseResponse sets the status code as
 * the result and, for status 0 only, passes the root object to parseRootInfo or parseServerConfigs
 * by request type; each adds one object to the Response. parseServerConfigFromString and
 * composeServerConfig read and write a flat form with rewardsurl and rewardsmarkets at the top
 * level, while server replies nest them under configs. Failures inside the helpers are printed,
 * not thrown.
 */
package com.calvilor.independent.network;

import android.text.TextUtils;

import com.calvilor.independent.model.RootInfo;
import com.calvilor.independent.model.ServerConfigs;
import com.calvilor.independent.utils.Constants;
import com.calvilor.independent.utils.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONParser {
	private static final String TAG = "JSONParser";
	public static final String JSONKey_Statuscode = "status";
	public static final String JSONKey_Statusmsg = "msg";
	private static final String JSONKey_ContentData = "contentdata";
	public static final String JSONKey_RootTitle = "root_title";
	public static final String JSONKey_RootRecTitle = "root_rec_title";
	public static final String JSONKey_RootRecList = "root_rec_list";
	public static final String JSONKey_Url = "url";
	public static final String JSONKey_outcome = "outcome";

	public static void parseResponse(Response res) {
		new JSONTokener(res.getRawContent());
		try {
			JSONObject obj_root = new JSONObject(res.getRawContent());
			// Without a status key the result is left unchanged and no data is added.
			if (obj_root.has(JSONKey_Statuscode)) {
				int errno = obj_root.getInt(JSONKey_Statuscode);
				// A missing msg throws before setResult, so the result becomes the parse-error
				// code even though status was read.
				String err_msg = obj_root.getString(JSONKey_Statusmsg);
				Logger.i("JSONParser", "errro no " + errno + " err_msg = "
						+ err_msg);
				res.setResult(errno);
				if (errno == 0) {
					// Request types: 0 = root info, 1 = server configs
					switch (res.getRequestType()) {
					case Constants.REQ_ROOT:
						parseRootInfo(res, obj_root);
						break;
					case Constants.REQ_CONFIGS:
						parseServerConfigs(res, obj_root);
						break;

					default:
						break;
					}
				}
			}
		} catch (JSONException e) {
			// Covers text that is not a JSON object and any missing required key.
			res.setResult(Constants.RESULT_JSON_PARSE_ERROR);
			e.printStackTrace();
		}
	}

	public static void parseRootInfo(Response res, JSONObject obj) {
		if (obj == null) {
			Logger.d(TAG, "parse root Info Error: obj is null");
		}
		Logger.i(TAG, "parse root Info:" + obj.toString());
		RootInfo info = null;
		try {
			// root_title is required: if it is absent, getJSONObject throws before info is
			// created, and null is added to res.
			JSONObject obj_data = obj.getJSONObject(JSONKey_RootTitle);
			info = new RootInfo();
			if (obj_data != null) {
				info.title = obj_data.optString(JSONKey_ContentData);
				info.rootUrl = obj_data.optString(JSONKey_Url);
			}

			// The recommendation title and list are optional; without them adsText stays null and
			// the packed strings are empty.
			obj_data = obj.optJSONObject(JSONKey_RootRecTitle);
			if (obj_data != null) {
				info.adsText = obj_data.optString(JSONKey_ContentData);
			}

			JSONArray list = obj.optJSONArray(JSONKey_RootRecList);
			int length = list == null ? 0 : list.length();

			JSONObject o;
			StringBuilder urlSb = new StringBuilder();
			StringBuilder titleSb = new StringBuilder();
			// Example: entries with urls a and b give adsUrls "a  @  b  @  ", with the separator
			// after every entry.
			for (int i = 0; i < length; i++) {
				o = list.getJSONObject(i);
				urlSb.append(o.optString(JSONKey_Url));
				urlSb.append(RootInfo.SEPARATOR);

				titleSb.append(o.optString(JSONKey_ContentData));
				titleSb.append(RootInfo.SEPARATOR);
			}

			info.adsUrls = urlSb.toString();
			info.adsNames = titleSb.toString();
		} catch (Exception e) {
			e.printStackTrace();
		}

		res.add_data(info);
	}
	
	public static ServerConfigs parseServerConfigFromString(String json) {
		// Null or empty input returns null; malformed JSON still returns a ServerConfigs, empty or
		// partly filled.
		ServerConfigs ret = TextUtils.isEmpty(json) ? null : new ServerConfigs();
		if (ret != null) {
			try {
				JSONObject jsonconfigs = new JSONObject(json);
				JSONArray rewardsmarkets = jsonconfigs
						.getJSONArray("rewardsmarkets");
				for (int j = 0; j < rewardsmarkets.length(); j++) {
					ret.mRewardsMarkets.add(rewardsmarkets.getString(j));
				}
				ret.mRewardsUrl = jsonconfigs.optString("rewardsurl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return ret;
	}
	
	
	public static void parseServerConfigs(Response res, JSONObject obj) {
		if (obj == null) {
			Logger.d(TAG, "parseConfigs Error: obj is null");
		} else {
			Logger.d(TAG, "parseConfigs, obj:" + obj.toString());
			
			ServerConfigs ret = new ServerConfigs();		
			
			try {
				// A missing configs object or rewardsmarkets array still adds a ServerConfigs,
				// empty or partly filled.
				JSONObject configs = obj.getJSONObject("configs");	
				JSONArray rewardsmarkets = configs
						.getJSONArray("rewardsmarkets");
				for (int j = 0; j < rewardsmarkets.length(); j++) {
					ret.mRewardsMarkets.add(rewardsmarkets.getString(j));
				}
				ret.mRewardsUrl = configs.optString("rewardsurl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			res.add_data(ret);
		}
		
	}
	
	
	public static JSONObject composeServerConfig(ServerConfigs configs) {
		JSONObject ret = null;
		if (configs != null) {
			ret = new JSONObject();
			try {
				// org.json drops a key whose value is null, so a null mRewardsUrl is omitted and
				// reads back as "" through optString.
				ret.put("rewardsurl", configs.mRewardsUrl);
				JSONArray jArray = new JSONArray();
				for (String marketspkg : configs.mRewardsMarkets) {
					jArray.put(marketspkg);					
				}
				ret.put("rewardsmarkets", jArray);
			} catch (JSONException e) {
				e.printStackTrace();
				ret = null;
			}
		}
		
		// Null when configs is null or a put failed.
		return ret;
	}
}
