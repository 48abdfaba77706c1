/*
 * Static helpers shared by the SDK core and screens. They resolve resource ids by name, load the
 * asset properties that init reads, encrypt passwords with the key from OutilString, build the
 * device JSON and generate random account credentials. setLoginInfo and getUserInfo share the
 * login_* keys in SPUtils, so getUserInfo returns an account only after a non-empty uid has been
 * stored.
 */
package com.lanvadex.means;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import com.lanvadex.msdk.api.UserInfo;
import com.lanvadex.utils.ToastUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.Properties;

import javax.crypto.Cipher;

/**
 * Static helpers of the SDK: resource lookup by name, settings, encryption, device info and the
 * last signed-in account.
 */
public class OutilTool {
	/**
	 * LETTERS is the first-character alphabet of generated accounts; CHARS adds the digits for a
	 * pool of 36 symbols.
	 */
	private static final String LETTERS = "abcdefghijklmnopqrstuvwxyz";
	private static final String CHARS = LETTERS + "0123456789";
	/**
	 * One SecureRandom instance serves both generators.
	 */
	private static final SecureRandom random = new SecureRandom();

	public static int getIdByName(String name, String type, Context context) {
		return getIdByName(name, type, context.getPackageName(), context);
	}

	/**
	 * getIdentifier returns 0 when no resource matches, and callers pass the id straight to
	 * inflate or findViewById.
	 */
	public static int getIdByName(String name, String type, String packageName, Context context) {
		return context.getResources().getIdentifier(name, type, packageName);
	}

	/**
	 * On any failure the stack trace is printed and whatever was loaded so far is returned,
	 * possibly an empty Properties, so callers fall back to the defaults of getProperty.
	 */
	public static Properties readPropertites(Context context, String file) {
		Properties properties = new Properties();
		try {
			InputStream in = context.getAssets().open(file);
			properties.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return properties;
	}

	/**
	 * The key is decoded on every call. The result is one-line Base64 of the RSA/PKCS1 ciphertext,
	 * or an empty string on any failure, so callers must treat "" as an error.
	 */
	public static String encryptByPublic(String content) {
		try {
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(Base64.decode(OutilString.PUBLIC_KEY, Base64.DEFAULT)));
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.ENCRYPT_MODE, key);
			return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** Device info sent with every sign-in, as JSON. */
	public static String addcommantinfo(Context context, String wifiIp, String version) {
		// Only put can throw here; if one put fails, the fields added before it are still
		// returned.
		JSONObject json = new JSONObject();
		try {
			json.put("model", Build.MODEL);
			json.put("os", Build.VERSION.RELEASE);
			json.put("androidid", new OutilInfo().getZsandroidid(context));
			json.put("ip", wifiIp);
			json.put("version", version);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/** Memory in use, "used/total" in MB. */
	public static String getMemory(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		// Integer division truncates to whole MB; for example, 4294967296 bytes total and
		// 1073741824 available give "3072/4096".
		long mb = 1024 * 1024;
		return (info.totalMem - info.availMem) / mb + "/" + info.totalMem / mb;
	}

	public static String mapToJson(HashMap<String, Object> map) {
		return new JSONObject(map).toString();
	}

	/**
	 * Each call overwrites the previous account's four keys; all four go in as strings through
	 * SPUtils.put.
	 */
	public static void setLoginInfo(Context context, String type, String uid, String token, String account) {
		SPUtils.put(context, "login_type", type);
		SPUtils.put(context, "login_uid", uid);
		SPUtils.put(context, "login_token", token);
		SPUtils.put(context, "login_account", account);
	}

	/** The last signed-in account, or null when nobody has signed in on this device. */
	public static UserInfo getUserInfo(Context context) {
		// The empty default plus isEmpty makes both a missing key and a stored "" mean nobody is
		// signed in.
		String uid = (String) SPUtils.get(context, "login_uid", "");
		if (TextUtils.isEmpty(uid)) {
			return null;
		}
		return new UserInfo((String) SPUtils.get(context, "login_account", ""), uid);
	}

	/** A random account of 8 to 12 characters that starts with a letter, so never 11 digits. */
	public static String getSystemAccount() {
		StringBuilder sb = new StringBuilder();
		sb.append(LETTERS.charAt(random.nextInt(LETTERS.length())));
		// nextInt(5) yields 0 to 4, so the length is 8 to 12 and the loop adds 7 to 11 characters
		// after the leading letter.
		int length = 8 + random.nextInt(5);
		while (sb.length() < length) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	/** A random password of 8 to 12 characters. */
	public static String getSystemPwd() {
		StringBuilder sb = new StringBuilder();
		// Same length rule as getSystemAccount, but every character, including the first, may be a
		// digit.
		int length = 8 + random.nextInt(5);
		while (sb.length() < length) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}

	public static void showTost_zs(Context context, String message) {
		ToastUtils.showToast(context, message);
	}
}
