/*
 * Shows a customer-service panel whose rows are built from a server response each time the dialog
 * is shown. show() first lets the base class display the window, then starts the fetch, then reads
 * the saved user and login token. Those two values decide whether the phone-binding icon is
 * visible and whether the other icon may open the real-name dialog. The fetch callback clears the
 * row container and inflates one row per entry, choosing an icon and a tap action from the entry's
 * contact label. Every failure message goes through showTost, which reuses one message dialog.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.UserInfo;
import com.lanvadex.utils.SystemUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RyClientServiceDialog extends RyComDialog {

	private ImageView ivBack, ivBandingPhone, ivFeedback;
	private View rootView;
	private Context mContext;

	/**
	 * Child dialogs and the message dialog are created lazily on first use and then reused, so
	 * repeated taps never stack duplicate instances.
	 */
	private RyBandingPhoneDialog mRyBandingPhoneDialog;
	private RequestManager requestManager;
	private LinearLayout llClientService;
	/**
	 * Both flags are recomputed on every show(): an account counts when the stored user has a
	 * non-empty uid, and a login counts when the static token is non-empty.
	 */
	private boolean isHasAccount = false;
	private boolean isLoginIng = false;
	private RyShowActionDialog tgShowActionDialog;
	private RyUserInfoRealNameDialog mRyUserInfoRealNameDialog;

	public RyClientServiceDialog(Context context, RequestManager requestManager) {
		super(context);
		this.mContext = context;
		this.requestManager = requestManager;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", mContext.getPackageName(), mContext));
		rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_client_service_center_dialog", "layout", mContext.getPackageName(), mContext), null);
		setContentView(rootView);
		initView();
		initEvent();

	}

	private void initView() {
		llClientService = (LinearLayout) rootView.findViewById(OutilTool.getIdByName("ll_client_service", "id", mContext.getPackageName(), mContext));
		ivFeedback = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_client_service_feedback", "id", mContext.getPackageName(), mContext));
		ivBandingPhone = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_client_service_banding_phone", "id", mContext.getPackageName(), mContext));
		ivBack = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_back", "id", mContext.getPackageName(), mContext));

	}

	private void initEvent() {
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		ivBandingPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mRyBandingPhoneDialog == null) {
					mRyBandingPhoneDialog = new RyBandingPhoneDialog(mContext);
				}
				if (mRyBandingPhoneDialog != null && !mRyBandingPhoneDialog.isShowing()) {
					mRyBandingPhoneDialog.show();
				}
			}
		});

		ivFeedback.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// isLoginIng reflects the token as it was at the last show(), not at tap time;
				// when logged out only the message is shown, and either way this panel dismisses
				// itself.
				if (isLoginIng) {
					if (mRyUserInfoRealNameDialog == null) {
						mRyUserInfoRealNameDialog = new RyUserInfoRealNameDialog(mContext, requestManager, null);
					}
					if (!mRyUserInfoRealNameDialog.isShowing()) {
						mRyUserInfoRealNameDialog.show();
					}
				} else {
					showTost("请先登录账号再实名认证");
				}
				dismiss();
			}
		});

	}

	@Override
	public void show() {
		super.show();
		// The fetch starts before the login flags are set; the rows it builds do not depend on
		// them.
		getClientServiceInfo();
		UserInfo userInfo = OutilTool.getUserInfo(mContext);
		isHasAccount = userInfo != null && !TextUtils.isEmpty(userInfo.getUid());
		// INVISIBLE keeps the icon's space in the layout, so the other items don't shift when
		// there is no account.
		ivBandingPhone.setVisibility(isHasAccount ? View.VISIBLE : View.INVISIBLE);
		isLoginIng = !TextUtils.isEmpty(LoginInfomayi.zhognshangToken);
	}

	private void getClientServiceInfo() {
		new RequestManager(mContext).getFloatKefuInfo("all", new RequestCallBack() {
			@Override
			public void onRequestTimeout(String errorMsg) {
				showTost("网络超时");
			}

			@Override
			public void onRequestSuccess(String content) {
				try {
					JSONObject js = new JSONObject(content);
					// optBoolean yields false when status is missing, which takes the failure
					// branch.
					boolean status = js.optBoolean("status");
					if (status) {
						JSONObject jsonObj = new JSONObject(content).optJSONObject("info");
						// The loop trusts count, not the array length: if count is larger,
						// getString throws JSONException at the index past the end, and the catch
						// shows the failure message while rows added so far stay.
						int count = jsonObj.optInt("count");
						JSONArray data = jsonObj.optJSONArray("data");
						// Clearing first keeps a repeated show() from appending a second copy of
						// every row.
						llClientService.removeAllViews();
						for (int i = 0; i < count; i++) {
							JSONObject obj = new JSONObject(data.getString(i));
							String titleName = obj.getString("contact_way");
							final String info = obj.getString("number");
							// Entries with an empty number are skipped entirely, adding neither a
							// row nor a spacer.
							if (!TextUtils.isEmpty(info)) {
								// Type 0 with the phone icon is the default for any label outside
								// the four known ones; for example, the label 客服QQ gives type 2
								// and the QQ icon.
								int type = 0;
								String icon = "ry_ic_client_service_phone";
								if (!TextUtils.isEmpty(titleName)) {
									if (titleName.equals("客服邮箱")) {
										icon = "ry_ic_client_service_email";
										type = 1;
									} else if (titleName.equals("客服QQ")) {
										icon = "ry_ic_client_service_qq";
										type = 2;
									} else if (titleName.equals("公众号")) {
										icon = "ry_ic_client_service_wx";
										type = 3;
									} else if (titleName.equals("客服热线")) {
										icon = "ry_ic_client_service_phone";
										type = 4;
									}
								}
								View view = View.inflate(mContext, OutilTool.getIdByName("ry_landport_client_service_center_dialog_item", "layout", mContext.getPackageName(), mContext), null);
								ImageView ivIcon = (ImageView) view.findViewById(OutilTool.getIdByName("iv_client_service", "id", mContext.getPackageName(), mContext));
								TextView tvTitle = (TextView) view.findViewById(OutilTool.getIdByName("tv_client_service_title", "id", mContext.getPackageName(), mContext));
								TextView tvInfo = (TextView) view.findViewById(OutilTool.getIdByName("tv_client_service", "id", mContext.getPackageName(), mContext));
								TextView tvCopy = (TextView) view.findViewById(OutilTool.getIdByName("tv_client_service_copy", "id", mContext.getPackageName(), mContext));
								ivIcon.setImageResource(OutilTool.getIdByName(icon, "drawable", mContext.getPackageName(), mContext));
								tvTitle.setText(TextUtils.isEmpty(titleName) ? "" : titleName);
								tvInfo.setText(TextUtils.isEmpty(info) ? "" : info);
								final int t = type;
								tvCopy.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										// Type 2 opens QQ with the number and type 4 dials it;
										// types 0, 1 and 3 copy it to the clipboard.
										if (t == 2) {
											SystemUtils.openQQ(mContext, info);
										} else if (t == 4) {
											SystemUtils.openCallPhone(mContext, info);
										} else {
											SystemUtils.copyTextToBoard(mContext, info);
										}
									}
								});

								// A blank TextView 12 to 13 px high goes before each row as a
								// spacer, so n shown entries add 2n children.
								TextView tv = new TextView(mContext);
								tv.setMinHeight(12);
								tv.setMaxHeight(13);

								llClientService.addView(tv);
								llClientService.addView(view);
							}
						}
					} else {
						showTost("获取失败");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					showTost("获取失败");
				}
			}

			@Override
			public void onRequestError(String errorMsg) {
				showTost("网络错误");
			}
		}, false);
	}

	/**
	 * Only one message shows at a time: if the dialog is already up, the new text is dropped
	 * rather than queued, and setCancelable(false) keeps the back key from closing it.
	 */
	private void showTost(String show) {
		if (tgShowActionDialog == null) {
			tgShowActionDialog = new RyShowActionDialog(mContext);
		}
		if (!tgShowActionDialog.isShowing()) {
			tgShowActionDialog.show();
			tgShowActionDialog.setActionText(show);
			tgShowActionDialog.setCancelable(false);
		}
	}

}
