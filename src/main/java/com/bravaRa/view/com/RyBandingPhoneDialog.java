/*
 * Dialog that binds a phone number to the current account using an SMS code. Layout and views are
 * resolved by resource name in onCreate, and show() resets the inputs and reloads the account each
 * time it opens. getCheckCode validates the phone, starts a 60-second lock on the code button and
 * requests the code. submit validates again and calls bandPhone, which stops the timer and
 * dismisses on success. In mode 1 a "don't remind" checkbox is shown, and dismissing with it
 * ticked sends an ignoreUserLoginDays request.
 */
package com.bravaRa.view.com;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvadex.core.RequestCallBack;
import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilTool;
import com.lanvadex.msdk.api.UserInfo;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.utils.KeyboardUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RyBandingPhoneDialog extends RyComDialog{
    private TextView tvSubmit,tvGetCode,tvAccount,tvMark;
    private ImageView ivBack,ivChecked;
    private EditText etPhone,etCode;
    private Context mContext;
    private View rootView;
    private CountDownTimer countDownTimer;
    /**
     * True only while the countdown runs, from its ticks until onFinish; the closing paths cancel
     * the timer only when this is set.
     */
    private boolean isCountTime = false;
    private String account;
    private String phone;
    /**
     * Created lazily on first use and reused for every message this dialog shows.
     */
    RyShowActionDialog ryShowActionDialog;
    private RelativeLayout llRemind;
    private int openType = 0;
    /**
     * Toggled by the checkbox image, reset to false on every show, and read in dismiss().
     */
    private boolean isNotRemaind = false;

    public RyBandingPhoneDialog(Context context) {
        super(context);

        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getContext().setTheme(OutilTool.getIdByName("ry_style_dialog", "style",mContext.getPackageName(), mContext));
        rootView = View.inflate(mContext, OutilTool.getIdByName("ry_landport_banding_phone_dialog", "layout", mContext.getPackageName(), mContext),null);
        setContentView(rootView);
        initView();
        initEvent();

        // A missing or empty account is stored as an empty string, so the request parameters and
        // formatted labels never receive null from here.
        UserInfo userInfo = OutilTool.getUserInfo(mContext);
        if (!TextUtils.isEmpty(userInfo.getAccount())) {
            account = userInfo.getAccount();
        } else {
            account = "";
        }

    }

    private void initView() {

        llRemind = (RelativeLayout) rootView.findViewById(OutilTool.getIdByName("rl_remind", "id",
                mContext.getPackageName(), mContext));
        ivChecked = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_checked", "id",
                mContext.getPackageName(), mContext));

        tvSubmit = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_submit", "id", mContext.getPackageName(), mContext));

        tvGetCode = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_checked_code", "id", mContext.getPackageName(), mContext));

        tvAccount = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_account", "id", mContext.getPackageName(), mContext));

        tvMark = (TextView) rootView.findViewById(OutilTool.getIdByName("tv_mark", "id", mContext.getPackageName(), mContext));

        // These two lookups go through the dialog's own findViewById, which searches the same
        // rootView set as content above.
        etPhone = (EditText) findViewById(OutilTool.getIdByName("et_phone", "id", mContext.getPackageName(), mContext));

        etCode = (EditText) findViewById(OutilTool.getIdByName("et_checked_code", "id", mContext.getPackageName(), mContext));

        ivBack = (ImageView) rootView.findViewById(OutilTool.getIdByName("iv_back", "id", mContext.getPackageName(), mContext));
        KeyboardUtils.setKeyboardOpen(etPhone);
        KeyboardUtils.setKeyboardOpen(etCode);
    }

    private void initEvent() {
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops the countdown before closing so its callbacks no longer update the code
                // button.
                if (countDownTimer != null && isCountTime) {
                    countDownTimer.cancel();
                    isCountTime = false;
                }
                dismiss();
            }
        });

        tvGetCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCheckCode();
            }
        });

        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submit();
            }
        });

        ivChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isNotRemaind = !isNotRemaind;
                ivChecked.setImageResource(OutilTool.getIdByName(isNotRemaind? "ry_ic_not_remind_select":"ry_ic_not_remind_unselect","drawable",mContext));
            }
        });
    }

    /**
     * Checks run in the order empty phone, empty code, then length not 11, and only the first
     * failure is reported; for example a 10-digit phone with a code gives the wrong-number
     * message. Otherwise bandPhone sends the request.
     */
    private void submit() {
        if (ryShowActionDialog == null)
            ryShowActionDialog = new RyShowActionDialog(mContext);
        phone = etPhone.getText().toString().trim();

        String checkedCode = etCode.getText().toString().trim();

        if (TextUtils.isEmpty(phone) && ryShowActionDialog != null && !ryShowActionDialog.isShowing()) {

            ryShowActionDialog.show();
            ryShowActionDialog.setActionText("请输入手机号");
            ryShowActionDialog.setCancelable(false);

        } else if (TextUtils.isEmpty(checkedCode) && ryShowActionDialog != null && !ryShowActionDialog.isShowing()) {
            ryShowActionDialog.show();
            ryShowActionDialog.setActionText("请输入验证码");
            ryShowActionDialog.setCancelable(false);
        } else if (phone.length() != 11 && ryShowActionDialog != null && !ryShowActionDialog.isShowing()) {
            ryShowActionDialog.show();
            ryShowActionDialog.setActionText("输入手机号码有误");
            ryShowActionDialog.setCancelable(false);
        } else {
            bandPhone(phone,checkedCode);
        }
    }

    /**
     * 获取验证码
     */
    private void getCheckCode() {

        // Runs the same phone checks as submit, without the code check; the trimmed number is kept
        // in the phone field.
        phone = etPhone.getText().toString().trim();
        if (ryShowActionDialog == null)
            ryShowActionDialog = new RyShowActionDialog(mContext);
        if (TextUtils.isEmpty(phone) && ryShowActionDialog != null && !ryShowActionDialog.isShowing()) {
            ryShowActionDialog.show();
            ryShowActionDialog.setActionText("请输入手机号");
            ryShowActionDialog.setCancelable(false);

        } else if (phone.length() != 11 && ryShowActionDialog != null && !ryShowActionDialog.isShowing()) {
            ryShowActionDialog.show();
            ryShowActionDialog.setActionText("输入手机号码有误");
            ryShowActionDialog.setCancelable(false);
        } else {
            //计时
            countDownTimer = new CountDownTimer(60 * 1000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {
                    tvGetCode.setClickable(false);
                    tvGetCode.setEnabled(false);
                    isCountTime  = true;
                    tvGetCode.setText("重新获取(" + (millisUntilFinished / 1000)+")");//所剩时间
                }

                @Override
                public void onFinish() {
                    tvGetCode.setEnabled(true);
                    tvGetCode.setClickable(true);
                    tvGetCode.setText("重新获取");
                    isCountTime  = false;

                }
            };

            // The timer starts before the request, so the button stays locked for the full minute
            // even if sending fails.
            countDownTimer.start();//开启

            getCode(phone);
        }

    }


    /**
     * 请求发送验证码
     */
    public void getCode(String phone) {
        // Sends the account, the phone, the device ANDROID_ID and the purpose "update_phone". The
        // reply must be JSON with a boolean status and a string info; a missing key or malformed
        // JSON throws JSONException and shows the generic error. A non-empty info is shown as is;
        // otherwise a default success or failure text is shown.
        RequestManager manager = new RequestManager(mContext);
        manager.Smcode(account, phone, Settings.Secure.getString(mContext.getContentResolver(),
                        Settings.Secure.ANDROID_ID),"update_phone", new RequestCallBack() {

                    @Override
                    public void onRequestTimeout(String reason) {

                        showToast("请求超时");
                    }

                    @Override
                    public void onRequestSuccess(String str) {
                        try {
                            JSONObject jsonObj = new JSONObject(str);
                            boolean status = jsonObj.getBoolean("status");
                            String info = jsonObj.getString("info");
                            if (status) {
                                showToast(TextUtils.isEmpty(info)?"验证码成功发送":info);

                            } else {
                                showToast(TextUtils.isEmpty(info)?"验证码发送失败":info);
                            }
                        } catch (final JSONException e) {
                            showToast("请求出错");

                        }
                    }

                    @Override
                    public void onRequestError(final String errorMsg) {

                        showToast("请求出错"+errorMsg);
                    }
                }, true);
    }

    public void bandPhone(String phone,String checkCode) {
        RequestManager manager = new RequestManager(mContext);
        // Follows the same request pattern as getCode, carrying the code, account, phone and
        // ANDROID_ID. Only a true status stops a running countdown and dismisses, which also
        // triggers the reminder check in dismiss().
        manager.Smbangding(checkCode, account,
                        phone,
                        Settings.Secure.getString(mContext.getContentResolver(),
                                Settings.Secure.ANDROID_ID), new RequestCallBack() {

                    @Override
                    public void onRequestTimeout(String reason) {

                        showToast("请求超时");
                    }

                    @Override
                    public void onRequestSuccess(String str) {
                        try {
                            JSONObject jsonObj = new JSONObject(str);
                            boolean status = jsonObj.getBoolean("status");
                            String info = jsonObj.getString("info");
                            if (status) {
                                showToast(TextUtils.isEmpty(info)?"绑定成功":info);
                                if (countDownTimer != null && isCountTime) {
                                    countDownTimer.cancel();
                                    isCountTime = false;
                                }
                                dismiss();
                            } else {
                                showToast(TextUtils.isEmpty(info)?"绑定失败":info);
                            }
                        } catch (final JSONException e) {
                            showToast("请求出错");

                        }
                    }

                    @Override
                    public void onRequestError(final String errorMsg) {

                        showToast("请求出错"+errorMsg);
                    }
                }, true);
    }


    /**
     * 设置打开方式，1 为安全提醒模式
     */
    public void setOpenType(int openType){
        this.openType = openType;
    }


    @Override
    public void show() {
        // super.show() comes first because on the first show it triggers onCreate, which creates
        // the views reset below. The reset clears any state left by an earlier showing of the same
        // instance.
        super.show();
        tvGetCode.setEnabled(true);
        tvGetCode.setClickable(true);
        tvGetCode.setText("获取验证码");

        etPhone.setText("");
        etCode.setText("");
        phone = "";

        // The account is reloaded on each show, so the labels and later requests use the current
        // login.
        UserInfo userInfo = OutilTool.getUserInfo(mContext);
        if (!TextUtils.isEmpty(userInfo.getAccount())) {
            account = userInfo.getAccount();
        } else {
            account = "";
        }
        // Mode 1 shows the low-security notice and the reminder row. Any other value shows the
        // plain account line and hides the row with INVISIBLE, which keeps its space in the
        // layout.
        if (openType==1){
            tvMark.setVisibility(View.VISIBLE);
            tvMark.setText(String.format("账号%s安全级别低，请绑定手机",account));
            tvAccount.setVisibility(View.GONE);
            llRemind.setVisibility(View.VISIBLE);
        }else {
            tvAccount.setText(String.format("您将要绑定的账号是：%s",account));
            tvMark.setVisibility(View.GONE);
            tvAccount.setVisibility(View.VISIBLE);
            llRemind.setVisibility(View.INVISIBLE);
        }

        isNotRemaind = false;
        ivChecked.setImageResource(OutilTool.getIdByName(isNotRemaind? "ry_ic_not_remind_select":"ry_ic_not_remind_unselect","drawable",mContext));

    }

    /**
     * Messages go through the action dialog; if it is already showing, this message is dropped
     * rather than queued.
     */
    public void showToast(String show){
        if (ryShowActionDialog == null)
            ryShowActionDialog = new RyShowActionDialog(mContext);
        if (ryShowActionDialog != null && !ryShowActionDialog.isShowing()) {
            ryShowActionDialog.show();
            ryShowActionDialog.setActionText(show);
            ryShowActionDialog.setCancelable(false);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Every dismissal path passes here, including the back button and a successful binding, so
        // the opt-out request is sent on each dismissal while the box is ticked in mode 1.
        if (isNotRemaind && openType==1){
            RequestManager manager = new RequestManager(mContext);
            manager.ignoreUserLoginDays(ZsPlatform.init);
        }
    }
}
