package com.lanvadex.means;

/**
 * Fixed names, pages and keys of the SDK. The API base is the api_url setting, not a constant.
 */
public class OutilString {
	/**
	 * Read from the app's assets, so it ships inside the APK.
	 */
	public static final String CONFIG_FILE = "ry_config.properties";
	/** The H5 pay page. */
	public static final String PAY_TYPE_SWITCH = "https://manage.sdk.example/app/static/html/pay/index.html";
	/** The game's download page, shared and printed on the account card. */
	public static final String ApiGetPage = "http://manage.sdk.example/app/static/html/download/index.html";
	/** The user registration agreement. */
	public static final String AGREEMENT_PAGE = "http://manage.sdk.example/app/static/html/agreement/index.html";
	/** RSA public key (X.509, Base64) that register and password reset encrypt the password with. */
	public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCtdEMiBTI1tUtOnHxkd+XEtJGiSp2KXIjFiFGshTGI7ChUc11vzblJNQspz2+rFKQuALytE9ROPLg7Upbig1Dxky106V5wct1Zka1FdOsZfBHYVp2NOSOVmqfRzJMfZILMtbt4FdLb/yNHJ/jTyHfFRTdWOyH3oqNKpjNfFMs8BQIDAQAB";
}
