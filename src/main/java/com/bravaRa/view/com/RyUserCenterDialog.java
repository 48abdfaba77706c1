package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.core.floatview.view.FloatViewManager;
import com.lanvadex.means.OutilInfo;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.ZSwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.bravaRa.view.RyShareDialog;
import com.bravaRa.view.RyWebViewDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class RyUserCenterDialog extends RyComDialog {

	private View rootView;
	private ImageView ivClose;
	private LinearLayout llUser;
	private LinearLayout llGift;
	private LinearLayout llShare;
	private LinearLayout llMsg;
	private LinearLayout llClientService;

	private ImageView ivHeadImg;

	private TextView tvPhone, tvAccount, tvUID;
	private TextView tvBangdingPhone;
	private ImageView ivBack;
	private TextView tvUnreadCount;

	private RequestManager requestManager;

	private ImageView ivChangeAccount;
	private Context mContext;

	private TgPlatFormListener loginlistener;

	private InitBeanmayi init;
	private RealNameSingleListener realNameSingleListener;
	private RyShowActionDialog tgShowActionDialog;
	private RyBandingPhoneDialog mRyBandingPhoneDialog;


	private RyUserInfoDialog mRyUserInfoDialog;

	public RyUserCenterDialog(Context context, RequestManager requestManager,
			TgPlatFormListener loginlistener, InitBeanmayi init,
			RealNameSingleListener realNameSingleListener) {
		super(context);
		mContext = context;
		this.requestManager = requestManager;
		this.loginlistener = loginlistener;
		this.init = init;
		this.realNameSingleListener = realNameSingleListener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(
				OutilTool.getIdByName("ry_style_dialog", "style", mContext));
		rootView = View.inflate(
				mContext,
				OutilTool.getIdByName("ry_landport_user_center_dialog",
						"layout", mContext), null);
		setContentView(rootView);
		initView();
		initEvent();
	}

	private void initView() {
		llUser = (LinearLayout) rootView.findViewById(OutilTool.getIdByName(
				"ll_user", "id", mContext));
		llClientService = (LinearLayout) rootView.findViewById(OutilTool
				.getIdByName("ll_user_client_service", "id", mContext));
		llGift = (LinearLayout) rootView.findViewById(OutilTool.getIdByName(
				"ll_user_gift", "id", mContext));
		llShare = (LinearLayout) rootView.findViewById(OutilTool.getIdByName(
				"ll_user_share", "id", mContext));
		llMsg = (LinearLayout) rootView.findViewById(OutilTool.getIdByName(
				"ll_user_game_msg", "id", mContext));
		tvBangdingPhone = (TextView) rootView.findViewById(OutilTool
				.getIdByName("tv_user_band_phone", "id", mContext));

		ivBack = (ImageView) rootView.findViewById(OutilTool.getIdByName(
				"iv_back", "id", mContext));
		ivClose = (ImageView) rootView.findViewById(OutilTool.getIdByName(
				"iv_close", "id", mContext));
		ivHeadImg = (ImageView) rootView.findViewById(OutilTool.getIdByName(
				"iv_head_img", "id", mContext));

		ivChangeAccount = (ImageView) rootView.findViewById(OutilTool
				.getIdByName("iv_user_change_account", "id", mContext));

		tvPhone = (TextView) rootView.findViewById(OutilTool.getIdByName(
				"tv_user_phone", "id", mContext));
		tvAccount = (TextView) rootView.findViewById(OutilTool.getIdByName(
				"tv_user_account", "id", mContext));
		tvUID = (TextView) rootView.findViewById(OutilTool.getIdByName(
				"tv_user_uid", "id", mContext));
		tvUnreadCount = (TextView) rootView.findViewById(OutilTool
				.getIdByName("tv_msg_count", "id", mContext));

	}

	private void initEvent() {
		ivBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		tvBangdingPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mRyBandingPhoneDialog == null) {
					mRyBandingPhoneDialog = new RyBandingPhoneDialog(mContext);
				}
				if (mRyBandingPhoneDialog != null && !mRyBandingPhoneDialog.isShowing()) {
					mRyBandingPhoneDialog.show();
				}
			}
		});

		ivClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				close();
			}
		});

		ivChangeAccount.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				ZSwanCore.getInstance().zhuxiao(mContext);
				close();
			}
		});

		llUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mRyUserInfoDialog == null) {
					mRyUserInfoDialog = new RyUserInfoDialog(mContext,
							requestManager, loginlistener, init,
							realNameSingleListener);
				}
				if (mRyUserInfoDialog != null && !mRyUserInfoDialog.isShowing()) {
					mRyUserInfoDialog.show();
				}
			}
		});

		llShare.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RyShareDialog ryShareDialog=new RyShareDialog(mContext);
				ryShareDialog.show();
			}
		});

		llMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final RyWebViewDialog ry = new RyWebViewDialog(mContext,new ZSResultListener() {
					
					@Override
					public void onSuccess(Bundle bundle) {
						upDateUnreadCount();
					}
					
					@Override
					public void onFailture(String msg) {
					}
				});
				String ac = "&ac=UserMessages";
				openWebView(ry, ac, "消息中心");
			}
		});

		llClientService.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				final RyWebViewDialog ry = new RyWebViewDialog(mContext);
				String ac = "&ac=CustomSevice";
				openWebView(ry, ac, "客服中心");
			}
		});

		llGift.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				final RyWebViewDialog ry = new RyWebViewDialog(mContext);
				String ac = "&ac=Weal";
				openWebView(ry, ac, "礼包");
			}
		});
	}

	private void openWebView(final RyWebViewDialog ry, String ac, String title) {
		String url = "https://manage.sdk.example/app/static/html/swindown/index.html";
		url += "?uid=" + LoginInfomayi.zhognshangUid + "&token="
				+ LoginInfomayi.zhognshangToken + "&aid=" + init.getAdid()
				+ "&cid=" + init.getchannel() + "&pid=" + init.getplatform()
				+ "&pkid=" + init.getPkid() + "&did="
				+ new OutilInfo().getZsandroidid(mContext) + "&gid="
				+ init.getGameid() + "&osid=1";
		url += ac;
		BaseZHwanCore.sendLog(title + ac);
		ry.setWebUrl(url, title);
		ry.show();
	}

	@Override
	public void show() {
		super.show();
		getUserInfo();
		setUnreadCount(BaseZHwanCore.unreadCount);
	}

	private void getUserInfo() {
		tvUID.setText("账号:" + LoginInfomayi.zhognshangAccount);
		requestManager.getOneUserInfo(LoginInfomayi.zhognshangAccount,
				LoginInfomayi.zhognshangUid, LoginInfomayi.zhognshangToken, "",
				new RequestCallBack() {

					@Override
					public void onRequestSuccess(String content) {
						BaseZHwanCore.sendLog("个人信息：" + content);
						try {
							JSONObject object = new JSONObject(content);
							if (object.optBoolean("status")) {
								JSONObject object2 = new JSONObject(
										object.optString("info"));
								String phone = object2.optString("phone");

								if (phone != null && !"".equals(phone)
										&& !"null".equals(phone)) {
									tvPhone.setText(phone);
									tvBangdingPhone.setVisibility(View.GONE);
								} else {
									tvPhone.setText("未绑定");
									tvBangdingPhone.setVisibility(View.VISIBLE);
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

					@Override
					public void onRequestTimeout(String errorMsg) {
						showTost("网络超时");
					}
				}, true);
	}

	public void showTost(String show) {
		if (tgShowActionDialog == null) {
			tgShowActionDialog = new RyShowActionDialog(mContext);
		}
		if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
			tgShowActionDialog.show();
			tgShowActionDialog.setActionText(show);
			tgShowActionDialog.setCancelable(false);
		}
	}

	private void setUnreadCount(int count) {
		if (count > 0) {
			String countString = "";
			if (count > 99) {
				countString = "99+";
			} else {
				countString = String.valueOf(count);
			}
			tvUnreadCount.setText(countString);
			tvUnreadCount.setVisibility(View.VISIBLE);
		} else {
			tvUnreadCount.setVisibility(View.GONE);
		}

	}

	public void upDateUnreadCount() {
		if (BaseZHwanCore.unreadCount > 1) {
			BaseZHwanCore.unreadCount--;
		} else {
			BaseZHwanCore.unreadCount = 0;
		}
		setUnreadCount(BaseZHwanCore.unreadCount);
		FloatViewManager.getFloatManager(mContext).showFloatView();
	}
}
