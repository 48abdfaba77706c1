/*
 * Drives a two-mode phone form: openType 1 registers a new account, and any other value resets a
 * password. Both modes share the phone, code and password fields and a 60-second resend countdown.
 * "Get code" checks the phone and then asks the presenter for an SMS code. Submit validates every
 * field in a fixed order, then calls register or password reset on the presenter. Results come
 * back through the RyLoginView callbacks, which store credentials and move to another dialog. The
 * back button and the back key both return to RyRegisterViewDialog.
 */
package com.bravaRa.view;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.lanvadex.utils.KeyboardUtils;
import com.bravaRa.view.com.RyLoginWelcomeDialog;
import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;

/**
 * 手机注册 / 找回密码
 */
public class RyRegisterPhoneViewDialog extends RyBaseDialog<RyLoginView, RyLoginPresenter>implements RyLoginView{

	private View rootView;
	private Context context;
	private ImageView ivBack,ivChecked;
	private EditText etAccount,etPwd,etCheckedCode;
	private TextView tvGetCode,tvSubmit,tvProtocol,tvTitle;
	private LinearLayout llProtocol;
	private TgPlatFormListener loginlistener;
	private RyShowActionDialog tgShowActionDialog;
	private InitBeanmayi init;
	private RequestManager rManager;
	private RyLoginPresenter presenter;
	private RealNameSingleListener zspla_listener;
	private RyLoginWelcomeDialog sdkDialog;
	private RyRegisterViewDialog registerView;
	private RyRegisterAgreementViewDialog registerAgreementView;
	private RyAccountLoginViewDialog loginViewDialog;
	public boolean tg_is_show = true;
	private boolean isCheckedProtocol = true;
	private String phone,pwd;
	/**
	 * 1 means phone registration; any other value selects password reset, which changes texts, the
	 * SMS code type, hides the agreement row and skips the agreement check.
	 */
	private int openType=1;
	/**
	 * Set on each tick and cleared on finish or by the back button, so back only cancels a timer
	 * that is still running.
	 */
	private boolean isCountTime=false;//是否处于计时状态
	/**
	 * Replaced with a new timer on every accepted "get code" click and cancelled in dismiss().
	 */
	private CountDownTimer countDownTimer;
	public RyRegisterPhoneViewDialog(Context context, int openType,TgPlatFormListener loginlistener, InitBeanmayi init, RequestManager rManager, RealNameSingleListener listener) {
		super(context);
		this.context = context;
		this.openType = openType;
		this.loginlistener = loginlistener;
		this.init = init;
		this.rManager = rManager;
		this.zspla_listener = listener;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style", context.getPackageName(), context));
		rootView=View.inflate(context,OutilTool.getIdByName("ry_landport_register_phone_dialog", "layout", context.getPackageName(), context), null);
		setContentView(rootView);
		initView();
	}
	@Override
	protected RyLoginPresenter createPresenter() {
		// Kept in a field because getCode, submit and userRegister call the presenter directly.
		presenter = new RyLoginPresenter(this);
		return presenter;
	}
	private void initView() {
		ivBack=(ImageView) findViewById(OutilTool.getIdByName("iv_back", "id", context.getPackageName(), context));
		ivChecked=(ImageView) findViewById(OutilTool.getIdByName("iv_checked", "id", context.getPackageName(), context));
		etAccount=(EditText) findViewById(OutilTool.getIdByName("et_account", "id", context.getPackageName(), context));
		etPwd=(EditText) findViewById(OutilTool.getIdByName("et_pwd", "id", context.getPackageName(), context));
		etCheckedCode=(EditText) findViewById(OutilTool.getIdByName("et_checked_code", "id", context.getPackageName(), context));
		tvGetCode=(TextView) findViewById(OutilTool.getIdByName("tv_checked_code", "id", context.getPackageName(), context));
		tvSubmit=(TextView) findViewById(OutilTool.getIdByName("tv_submit", "id", context.getPackageName(), context));
		tvProtocol=(TextView) findViewById(OutilTool.getIdByName("tv_protocol", "id", context.getPackageName(), context));	
		tvTitle=(TextView) findViewById(OutilTool.getIdByName("tv_title", "id", context.getPackageName(), context));	
		llProtocol=(LinearLayout) findViewById(OutilTool.getIdByName("ll_protocol", "id", context.getPackageName(), context));	
		// Keyboard helper applied to all three input fields.
		KeyboardUtils.setKeyboardOpen(etPwd);//设置软键盘自动弹出
		KeyboardUtils.setKeyboardOpen(etAccount);//设置软键盘自动弹出
		KeyboardUtils.setKeyboardOpen(etCheckedCode);//设置软键盘自动弹出
		tvTitle.setText(openType==1?"手机注册":"找回密码");
		tvSubmit.setText(openType==1?"确认注册":"确认");
		etPwd.setHint(openType==1?"请输入密码":"请输入新密码");
		llProtocol.setVisibility(openType==1?View.VISIBLE:View.GONE);
		ivChecked.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The agreement box starts checked; each tap flips it and swaps the icon to match.
				isCheckedProtocol=!isCheckedProtocol;
				ivChecked.setImageResource(OutilTool.getIdByName(isCheckedProtocol?"ry_ic_checked":"ry_ic_unchecked", "drawable", context.getPackageName(), context));
			}
		});
		//阅读协议
		tvProtocol.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A new agreement dialog is built on each click; its success callback re-ticks the
				// agreement box so the user need not tap it again.
				registerAgreementView = new RyRegisterAgreementViewDialog(context, new ZSResultListener() {
					
					@Override
					public void onSuccess(Bundle bundle) {
						isCheckedProtocol=true;
						ivChecked.setImageResource(OutilTool.getIdByName(isCheckedProtocol?"ry_ic_checked":"ry_ic_unchecked", "drawable", context.getPackageName(), context));
					}
					
					@Override
					public void onFailture(String msg) {
					}
				},init);
				registerAgreementView.setOnDismissListener(new DialogInterface.OnDismissListener() {
					
					@Override
					public void onDismiss(DialogInterface dialog) {
						tg_is_show = true;
					}
				});
				if (registerAgreementView != null&&!registerAgreementView.isShowing()) {
					registerAgreementView.show();
				}
			}
		});
		//获取验证码
		tvGetCode.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getCheckCode();
			}
		});
		//返回
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Stops a running countdown before leaving, so its ticks no longer update this
				// hidden dialog's button.
				if (countDownTimer!= null && isCountTime) {
					countDownTimer.cancel();
					isCountTime = false;
				}
				dismiss();
				// The registration dialog is created once and reused on later back presses.
				if (registerView==null) {
					registerView=new RyRegisterViewDialog(context, loginlistener, init, rManager, zspla_listener);
				}
				if (registerView!=null&&!registerView.isShowing()) {
					registerView.show();
				}
			}
		});
		//确认提交
		tvSubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 submit();
			}
		});
	}
	//获取验证码
	private void getCheckCode() {
		phone=etAccount.getText().toString().trim();
		// The alert dialog is created lazily and shared by all validation and result messages in
		// this class.
		if (tgShowActionDialog == null) {
			tgShowActionDialog = new RyShowActionDialog(context);
		}
		// Each branch shows its message only if the alert is not already visible; an empty phone
		// is checked before the 11-character length rule.
		if (TextUtils.isEmpty(phone)&&tgShowActionDialog != null&&!tgShowActionDialog.isShowing()) {
			tgShowActionDialog.show();
			tgShowActionDialog.setActionText("请输入手机号");
			tgShowActionDialog.setCancelable(false);
		}else if (phone.length() !=11&&tgShowActionDialog != null&&!tgShowActionDialog.isShowing()) {
			tgShowActionDialog.show();
			tgShowActionDialog.setActionText("输入手机号码有误");
			tgShowActionDialog.setCancelable(false);
		}else {
			// 启动定时任务
			countDownTimer = new CountDownTimer(60* 1000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					tvGetCode.setClickable(false); // 点击事件屏蔽
					tvGetCode.setEnabled(false);//设置按钮为不可用状态
					isCountTime = true;
					tvGetCode.setText("重新获取" + ("(" + (millisUntilFinished / 1000) + ")"));
				}
				@Override
				public void onFinish() {
					tvGetCode.setEnabled(true);
					tvGetCode.setClickable(true);
					tvGetCode.setText("重新获取");
					isCountTime = false;
				}
			}.start();
			// The code request goes out right after the timer starts, without waiting for the
			// first tick.
			getCode(phone);
		}
	}
	//获取短信验证码
	private void getCode(String phone) {
		// The code purpose sent with the request depends on the mode: "phone_register" for
		// registration, "update_password" otherwise.
		presenter.getComfirmCode(openType==1?"phone_register":"update_password", rManager, phone, context);
	}
	private void submit() {
		if (tgShowActionDialog == null) {
			tgShowActionDialog = new RyShowActionDialog(context);
		}
		// The fields are read into the phone and pwd fields, not locals, because the success
		// callbacks later save these values to the user list.
		phone = etAccount.getText().toString().trim();
		pwd = etPwd.getText().toString().trim();
		String checkedCode = etCheckedCode.getText().toString().trim();
		// Checks run in this order, and only the first failure is reported: empty phone, empty
		// code, empty password, phone length not 11, password length outside 6–16 (a 5-character
		// password is rejected), then agreement not accepted in registration mode.
		if (TextUtils.isEmpty(phone)&&tgShowActionDialog != null&&!tgShowActionDialog.isShowing()) {
			tgShowActionDialog.show();
			tgShowActionDialog.setActionText("请输入手机号");
			tgShowActionDialog.setCancelable(false);
		}else if (TextUtils.isEmpty(checkedCode)&&tgShowActionDialog != null&&!tgShowActionDialog.isShowing()) {
			tgShowActionDialog.show();
			tgShowActionDialog.setActionText("请输入验证码");
			tgShowActionDialog.setCancelable(false);
		}else if (TextUtils.isEmpty(pwd)&&tgShowActionDialog != null&&!tgShowActionDialog.isShowing()) {
			tgShowActionDialog.show();
			tgShowActionDialog.setActionText("请输入密码");
			tgShowActionDialog.setCancelable(false);
		} else if (phone.length() !=11&&tgShowActionDialog != null&&!tgShowActionDialog.isShowing()) {
			tgShowActionDialog.show();
			tgShowActionDialog.setActionText("输入手机号码有误");
			tgShowActionDialog.setCancelable(false);
			// A phone number of the wrong length is cleared, so the user re-types it.
			etAccount.setText("");
		}else if ((pwd.length()<6||pwd.length()>16)&&tgShowActionDialog != null&&!tgShowActionDialog.isShowing()) {
			tgShowActionDialog.show();
			tgShowActionDialog.setActionText("密码长度为6到16位之间");
			tgShowActionDialog.setCancelable(false);
		}else if (openType==1&&!isCheckedProtocol&&tgShowActionDialog != null&&!tgShowActionDialog.isShowing()) {
			tgShowActionDialog.show();
			tgShowActionDialog.setActionText("请先阅读并同意用户注册协议");
			tgShowActionDialog.setCancelable(false);
		}else {
			if (openType==1) {
				userRegister(phone,pwd,checkedCode);
			}else {
				// Password reset sends the new password through OutilTool.encryptByPublic, while
				// registration passes it through userRegister unchanged.
				presenter.findPWD(context, rManager,loginlistener, phone, OutilTool.encryptByPublic(pwd), checkedCode);
			}
		}
	}
	//手机号注册
	public void userRegister(String userName, String userPass,String code) {
		presenter.registerAccount(context, rManager,loginlistener,userName,userPass,code,init);
	}
	@Override
	public void registOnsuccess(TgPlatFormListener rigistListener, Bundle bundle) {
		// sdkDialog is only dismissed if it was created.
		if (sdkDialog != null) {
			sdkDialog.dismiss();
		}
		dismiss();
		// Saves the phone and password typed at submit time; the registration listener is notified
		// only in registration mode, with code 1.
		SPUtils.putUserToList(context, phone, pwd, false);
		if (openType==1) {
			zspla_listener.onCallback_sucees(1, bundle);
		}
	}
	@Override
	public void show() {
		// super.show() runs onCreate on the first show, so the fields exist before they are
		// cleared; every show starts with an empty form.
		super.show();
		etAccount.setText("");
		etCheckedCode.setText("");
		etPwd.setText("");
	}
	@Override
	public void dismiss() {
		super.dismiss();
		// Cancelling here covers every exit, including the success paths that dismiss the dialog.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
	}
	@Override
	public void loginOnsuccess(TgPlatFormListener rigistListener, Bundle bundle) {
	}
	@Override
	public void setOnfailture(int type,String error) {
		if (tgShowActionDialog == null) {
			tgShowActionDialog = new RyShowActionDialog(context);
		}
		// One callback handles several outcomes by type: a registration failure shows the error
		// and clears LoginInfomayi.zhognshangToken, a sent code shows a confirmation, and a
		// changed password saves the credentials and opens the account login dialog. Other type
		// values do nothing.
		if (RyLoginPresenter.register_fail==type) {
			if(tgShowActionDialog != null&&!tgShowActionDialog.isShowing()){
				tgShowActionDialog.show();
				tgShowActionDialog.setActionText(error);
				tgShowActionDialog.setCancelable(false);
			}
			LoginInfomayi.zhognshangToken = "";
		}else if (RyLoginPresenter.SEND_CODE_SECCUSS==type) {
			if(tgShowActionDialog != null&&!tgShowActionDialog.isShowing()){
				tgShowActionDialog.show();
				tgShowActionDialog.setActionText("验证码发送成功！");
				tgShowActionDialog.setCancelable(false);
			}
		}else if(RyLoginPresenter.CHANGE_PWD_SECCUSS==type){
			SPUtils.putUserToList(context, phone, pwd, false);
			// Like registerView, the login dialog is created once and reused.
			if (loginViewDialog==null) {
				loginViewDialog=new RyAccountLoginViewDialog(context, loginlistener, init, rManager, zspla_listener);
			}
			if (loginViewDialog!=null&&!loginViewDialog.isShowing()) {
				loginViewDialog.show();
			}
			dismiss();
		}
	}
	@Override
	public void findTempAccountSuccess(Bundle bundle) {
	}
	@Override
	public void setAutoAccount(TgPlatFormListener Listener, Bundle bundle, String userID, String userPwd) {
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
			// Only the first back-key event (repeat count 0) is handled here, mirroring the back
			// button. Held-key repeats and other keys fall through to the base dialog.
			if (event.getRepeatCount() == 0) {
					dismiss();
					if (registerView==null) {
						registerView=new RyRegisterViewDialog(context, loginlistener, init, rManager, zspla_listener);
					}
					if (registerView!=null&&!registerView.isShowing()) {
						registerView.show();
					}
					flag=true;
			} else {
					flag=super.onKeyDown(keyCode, event);
			}
			break;
		default:
			flag=super.onKeyDown(keyCode, event);
			break;
        }
        return flag;
    }
}
