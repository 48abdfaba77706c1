/*
 * Runs account-and-password sign-in. The fields are filled from the saved account list, checked,
 * and then handed to RyLoginPresenter together with login time and memory stamped on the init
 * bean. The presenter answers through the RyLoginView methods. On success the screen closes, the
 * account is saved to the list, and the real-name listener receives code 2. On failure the message
 * appears in a one-button notice. The register and forgot-password links dismiss this screen and
 * open the next one with the same listeners, init bean and RequestManager, so results from those
 * screens reach the same callbacks.
 */
package com.bravaRa.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.UserInfoBean;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.utils.KeyboardUtils;
import com.bravaRa.view.com.RyAccountWindow;
import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;

import java.sql.Date;
import java.util.List;

/**
 * 账号登录
 */
public class RyAccountLoginViewDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter> implements RyLoginView {

	private View rootView;
	private Context context;
	private EditText etAccount, etPwd;
	private TextView tvSubmit, tvRegister, tvForgetPwd;
	private ImageView ivMore, ivClose, ivLogo;
	private TgPlatFormListener loginlistener;
	private InitBeanmayi init;
	private RequestManager rManager;
	private RealNameSingleListener zspla_listener;
	/**
	 * Assigned in createPresenter, which RyBaseDialog.onCreate calls. It stays null until the
	 * dialog has been created by its first show, and submit depends on it.
	 */
	private RyLoginPresenter presenter;
	/**
	 * Created on the first message and reused afterwards; see showTost.
	 */
	private RyShowActionDialog tgShowActionDialog;
	/**
	 * Holds the trimmed values from the last submit. loginOnsuccess saves exactly these to the
	 * account list, so they must match what the presenter signed in with.
	 */
	private String account, pwd;

	public RyAccountLoginViewDialog(Context context, TgPlatFormListener loginlistener, InitBeanmayi init, RequestManager rManager, RealNameSingleListener listener) {
		super(context);
		this.context = context;
		this.loginlistener = loginlistener;
		this.init = init;
		this.rManager = rManager;
		this.zspla_listener = listener;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", context));
		rootView = View.inflate(context, OutilTool.getIdByName("ry_landport_account_login_dialog", "layout", context), null);
		setContentView(rootView);
		// initView must run after setContentView, because findViewById only searches the content
		// that has just been set.
		initView();
	}

	@Override
	protected RyLoginPresenter createPresenter() {
		presenter = new RyLoginPresenter(this);
		return presenter;
	}

	private void initView() {
		ivLogo = (ImageView) findViewById(OutilTool.getIdByName("iv_logo", "id", context));
		ivClose = (ImageView) findViewById(OutilTool.getIdByName("iv_close", "id", context));
		ivMore = (ImageView) findViewById(OutilTool.getIdByName("iv_more", "id", context));
		etAccount = (EditText) findViewById(OutilTool.getIdByName("et_account", "id", context));
		etPwd = (EditText) findViewById(OutilTool.getIdByName("et_pwd", "id", context));
		tvSubmit = (TextView) findViewById(OutilTool.getIdByName("tv_submit", "id", context));
		tvRegister = (TextView) findViewById(OutilTool.getIdByName("tv_register", "id", context));
		tvForgetPwd = (TextView) findViewById(OutilTool.getIdByName("tv_forget_pwd", "id", context));
		// BaseZHwanCore.isSwitch chooses which of the two logo drawables appears.
		ivLogo.setImageResource(OutilTool.getIdByName(BaseZHwanCore.isSwitch ? "ry_cq_login_logo" : "ry_ry_login_logo", "drawable", context));
		KeyboardUtils.setKeyboardOpen(etAccount);
		KeyboardUtils.setKeyboardOpen(etPwd);
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				close();
			}
		});
		//已保存的账号
		ivMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RyAccountWindow accountWindow = new RyAccountWindow(context, SPUtils.getUserList(context));
				// Picking a saved account fills both fields. onFailed falls back to the first
				// saved account, or to empty fields when the list is empty.
				accountWindow.setOnChageListListener(new RyAccountWindow.onPopListener() {
					@Override
					public void onSucess(String account, String passwordfile, boolean istemp) {
						etAccount.setText(account);
						etPwd.setText(passwordfile);
					}

					@Override
					public void onFailed() {
						fillNewestAccount();
					}
				});
				accountWindow.showAsDropDown(etAccount);
			}
		});
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
		tvRegister.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The current screen is dismissed before the next one shows, so only one sign-in
				// screen is on display at a time.
				dismiss();
				new RyRegisterViewDialog(context, loginlistener, init, rManager, zspla_listener).show();
			}
		});
		tvForgetPwd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				// The phone screen gets 2 as its second argument and the same callbacks and
				// managers as the register screen.
				new RyRegisterPhoneViewDialog(context, 2, loginlistener, init, rManager, zspla_listener).show();
			}
		});
	}

	/**
	 * Index 0 of the saved list fills both fields. An empty list clears them instead of throwing.
	 */
	private void fillNewestAccount() {
		List<UserInfoBean> accounts = SPUtils.getUserList(context);
		etAccount.setText(accounts.isEmpty() ? "" : accounts.get(0).getAccount());
		etPwd.setText(accounts.isEmpty() ? "" : accounts.get(0).getPassword());
	}

	private void submit() {
		// Both inputs are trimmed, so " abc " is sent as "abc" and an entry of only spaces counts
		// as empty.
		account = etAccount.getText().toString().trim();
		pwd = etPwd.getText().toString().trim();
		if (TextUtils.isEmpty(account)) {
			showTost("请输入账号");
		} else if (TextUtils.isEmpty(pwd)) {
			showTost("请输入密码");
		} else {
			// The current milliseconds are stored twice, once as a long and once as a decimal
			// string. RequestManager later reports them as logintime1 and logintime, alongside
			// loginmemory1.
			Date curDate = new Date(System.currentTimeMillis());
			init.setLogintime1(curDate.getTime());
			init.setLogintime3(curDate.getTime() + "");
			init.setLoginmemory1(OutilTool.getMemory(context));
			presenter.loginAccount(context, rManager, account, pwd, init, loginlistener);
		}
	}

	/**
	 * If the notice is already showing, the new message is not displayed, so only the first of
	 * several quick messages appears. setActionText can run right after show because the first
	 * show has already built the view.
	 */
	private void showTost(String message) {
		if (tgShowActionDialog == null) {
			tgShowActionDialog = new RyShowActionDialog(context);
		}
		if (!tgShowActionDialog.isShowing()) {
			tgShowActionDialog.show();
			tgShowActionDialog.setActionText(message);
			tgShowActionDialog.setCancelable(false);
		}
	}

	@Override
	public void show() {
		super.show();
		// The fields are filled after super.show, because onCreate finds them and onCreate runs on
		// the first show.
		fillNewestAccount();
	}

	@Override
	public void registOnsuccess(TgPlatFormListener rigistListener, Bundle bundle) {
	}

	@Override
	public void loginOnsuccess(TgPlatFormListener rigistListener, Bundle bundle) {
		// Dismisses the screen, saves the submitted account and password with false as the last
		// flag, and passes the presenter's bundle to the real-name listener with code 2.
		dismiss();
		SPUtils.putUserToList(context, account, pwd, false);
		zspla_listener.onCallback_sucees(2, bundle);
	}

	@Override
	public void setOnfailture(int type, String message) {
		showTost(message);
	}

	@Override
	public void findTempAccountSuccess(Bundle bundle) {
	}

	@Override
	public void setAutoAccount(TgPlatFormListener Listener, Bundle bundle, String userID, String userPwd) {
	}
}
