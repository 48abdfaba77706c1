/*
 * Typed get and put over one private preferences file, plus a saved-accounts list kept as a single
 * JSON string under its own key. put and get choose the typed accessor from the runtime class of
 * the value or of the default, so a key must be read with a default of the same type it was
 * written with. The account list is always rewritten whole. putUserToList and removeUser first
 * drop every entry with the given account, which keeps each account at most once when written
 * through them.
 */
package com.lanvadex.means;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvadex.msdk.api.UserInfoBean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * SharedPreferences of the SDK, and the saved accounts of the login list (newest first).
 */
public class SPUtils {
	private static final String FILE_NAME = "ry_sdk_sp";
	private static final String USER_LIST = "ry_user_list";

	private static SharedPreferences sp(Context context) {
		return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Anything other than Boolean, Integer, Long or Float is stored through String.valueOf, so a
	 * Double becomes text. apply writes to disk without blocking the caller.
	 */
	public static void put(Context context, String key, Object object) {
		SharedPreferences.Editor editor = sp(context).edit();
		if (object instanceof Boolean) {
			editor.putBoolean(key, (Boolean) object);
		} else if (object instanceof Integer) {
			editor.putInt(key, (Integer) object);
		} else if (object instanceof Long) {
			editor.putLong(key, (Long) object);
		} else if (object instanceof Float) {
			editor.putFloat(key, (Float) object);
		} else {
			editor.putString(key, String.valueOf(object));
		}
		editor.apply();
	}

	/**
	 * The type comes from the default; for example, get(ctx, "isFristRyUser", true) calls
	 * getBoolean. If the stored value has another type, SharedPreferences throws
	 * ClassCastException.
	 */
	public static Object get(Context context, String key, Object defaultObject) {
		SharedPreferences sp = sp(context);
		if (defaultObject instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultObject);
		} else if (defaultObject instanceof Integer) {
			return sp.getInt(key, (Integer) defaultObject);
		} else if (defaultObject instanceof Long) {
			return sp.getLong(key, (Long) defaultObject);
		} else if (defaultObject instanceof Float) {
			return sp.getFloat(key, (Float) defaultObject);
		}
		// String defaults and a null default both end up here, so a missing key returns the
		// default as text or null.
		return sp.getString(key, defaultObject == null ? null : String.valueOf(defaultObject));
	}

	public static List<UserInfoBean> getUserList(Context context) {
		List<UserInfoBean> list = new ArrayList<UserInfoBean>();
		try {
			// The "[]" default gives an empty list before any account has been saved.
			JSONArray array = new JSONArray(sp(context).getString(USER_LIST, "[]"));
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				// account and pwd are required: a row missing either throws JSONException, which
				// ends the loop and returns only the rows parsed before it. istemp defaults to
				// false.
				list.add(new UserInfoBean(o.getString("account"), o.getString("pwd"), o.optBoolean("istemp")));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	private static void saveUserList(Context context, List<UserInfoBean> list) {
		JSONArray array = new JSONArray();
		try {
			// If a put fails part way, the rows added before it are still saved below, since the
			// write sits outside the try.
			for (UserInfoBean bean : list) {
				array.put(new JSONObject().put("account", bean.getAccount()).put("pwd", bean.getPassword())
						.put("istemp", bean.isIstemp()));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		sp(context).edit().putString(USER_LIST, array.toString()).apply();
	}

	private static List<UserInfoBean> getUserListWithout(Context context, String account) {
		List<UserInfoBean> list = getUserList(context);
		// The loop runs backward so that remove(i) does not shift the indices still to be visited.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (list.get(i).getAccount().equals(account)) {
				list.remove(i);
			}
		}
		return list;
	}

	public static void putUserToList(Context context, String account, String pwd, boolean istemp) {
		List<UserInfoBean> list = getUserListWithout(context, account);
		// Inserting at index 0 puts the most recently used account first in the popup.
		list.add(0, new UserInfoBean(account, pwd, istemp));
		saveUserList(context, list);
	}

	/**
	 * Removes every stored row for the account; an unknown account rewrites the list unchanged.
	 */
	public static void removeUser(Context context, String account) {
		saveUserList(context, getUserListWithout(context, account));
	}
}
