/*
 * Runs the account-registration dialog of the login flow. On show it fills in a generated account
 * and password when no user is stored, checks the typed credentials and passes them to the
 * presenter. The presenter calls back through RyLoginView. After a generated account registers,
 * the credentials and a QR code are drawn into a layout and saved as an image. Other buttons
 * either dismiss this dialog and open the phone-registration or account-login dialog, or hand a
 * third-party login to the realNameListener. The static BaseZHwanCore.isOnClick flag records any
 * user interaction and stops the 30-second auto-register started in show.
 */
package com.bravaRa.view;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvadex.core.RequestManager;
import com.lanvadex.means.OutilString;
import com.lanvadex.means.OutilTool;
import com.lanvadex.means.SPUtils;
import com.lanvadex.msdk.BaseZHwanCore;
import com.lanvadex.msdk.api.InitBeanmayi;
import com.lanvadex.msdk.api.LoginInfomayi;
import com.lanvadex.msdk.api.UserInfo;
import com.lanvadex.msdk.api.listener.RealNameSingleListener;
import com.lanvadex.msdk.api.listener.TgPlatFormListener;
import com.lanvadex.msdk.api.listener.ZSResultListener;
import com.lanvadex.msdk.api.sdk.ZsPlatform;
import com.lanvadex.utils.BitmapUtil;
import com.lanvadex.utils.KeyboardUtils;
import com.lanvadex.utils.QRCodeUtil.QRCodeUtil;
import com.bravaRa.view.com.RyLoginWelcomeDialog;
import com.bravaRa.view.com.RyShowActionDialog;
import com.bravaRa.view.imview.RyLoginView;
import com.bravaRa.view.presenter.RyLoginPresenter;

import java.sql.Date;

/**
 * Implements RyLoginView so that RyLoginPresenter, created in createPresenter, can report results
 * back through registOnsuccess and setOnfailture.
 */
public class RyRegisterViewDialog extends RyBaseDialog<RyLoginView,RyLoginPresenter> implements RyLoginView {

    private static final String TAG = "RyRegisterViewDialog";
    private TgPlatFormListener loginListener;
    private Context context;
    /**
     * Set back to true when the agreement dialog is dismissed.
     */
    public boolean tg_is_show = true;
    private TextView tvSubmit;
    private TextView tvProtocol;
    private ImageView ivClose;
    private ImageView ivChecked;
    private RelativeLayout rlQQLoginBtn;
    private RelativeLayout rlWXLoginBtn;
    private RyLoginWelcomeDialog sdkDialog;
    /**
     * Starts true, so the agreement counts as accepted unless the user unticks it. register blocks
     * submission while it is false.
     */
    private boolean isCheckedProtocol = true;
    private RyRegisterAgreementViewDialog registerAgreementView;
    private RyShowActionDialog tgShowActionDialog;
    private InitBeanmayi init;
    private LinearLayout llRegister;
    private ImageView ivQr;
    private TextView tvAccount;
    private TextView tvPWD;
    private TextView tvQQ;
    private TextView tvQQGroup;
    private TextView tvWX;
    private String account;
    private String pwd;
    private RequestManager rManager;
    private RealNameSingleListener realNameListener;
    private RelativeLayout rl;
    private EditText etAccount;
    private EditText etPwd;
    private TextView tvRandomAccount;
    private RelativeLayout ryPhone,ryAccount;
    private RyRegisterPhoneViewDialog registerPhoneView;
    private RyAccountLoginViewDialog loginView;
    private RyAccountLoginViewDialog loginViewDialog;
    private RelativeLayout ryPhoneMin,ryAccountMin;
    private ImageView ivLogo;
    private RelativeLayout rlTitle;
    private  View rootView;
    private ImageView ivBack;
    private RyLoginPresenter presenter;

    /**
     * True while the fields hold the generated account. It is passed to the presenter, and it
     * decides whether registOnsuccess builds and saves the credential image. It turns false the
     * first time the account field gains focus.
     */
    private boolean isSystemAccount = true;
    /**
     * Makes sure the password field is cleared only once by the focus listeners, whichever field
     * is focused first.
     */
    private boolean isChangePwd =false;
   /**
    * Snapshot of the rl layout taken at the end of setSHInfo. saveImg and registOnsuccess write it
    * out. It stays null until a generated account has registered.
    */
   private Bitmap bitmap = null;
    /**
     * These three values only feed the contact texts drawn by setSHInfo.
     */
    private String qq = "100000001";
    private String qqGroup = "200000002";
    private String wxPublic = "example_official";

    /**
     * Only stores the collaborators, because views are bound later in onCreate. The log line reads
     * isFristRyUser with a default of true, so it logs true until a false has been written here or
     * after a registration.
     */
    public RyRegisterViewDialog(Context context, TgPlatFormListener registListener, InitBeanmayi init, RequestManager rManager, RealNameSingleListener realNameListener) {
        super(context);
        this.context = context;
        this.loginListener = registListener;
        this.init = init;
        this.rManager = rManager;
        this.realNameListener = realNameListener;

        // On a first run of the app, the preference is marked false as soon as the dialog is
        // built, not only after a successful registration.
        if(BaseZHwanCore.isFirstUserApp){
            SPUtils.put(context,"isFristRyUser",false);
        }
        BaseZHwanCore.sendLog("RyRegisterViewDialog：RyRegisterViewDialog()"+ (boolean) SPUtils.get(context,"isFristRyUser",true));

    }

    /**
     * Fills the credential card and then captures it as a bitmap. It must run after account and
     * pwd hold their final values. The QR payload is ApiGetPage followed by "?gid=" plus the game
     * id and "&pkid=" plus the pkid, drawn at size 400. For example, game id 7 and pkid 3 give
     * "...?gid=7&pkid=3".
     */
    private void setSHInfo(){
        ivQr.setImageBitmap(QRCodeUtil.createQRCodeBitmap(OutilString.ApiGetPage + "?gid="+ ZsPlatform.init.getGameid() +"&pkid="+ZsPlatform.init.getPkid(),400));
        tvAccount.setText(account);
        tvPWD.setText(pwd);
        tvQQ.setText("客服QQ："+qq);
        tvQQGroup.setText("官方玩家QQ群："+qqGroup);
        tvWX.setText(String.format("官方微信公众号：“%s”每日更新游戏咨询，开服时间表， 还有更多微信礼包回复即送！快来领取吧",wxPublic));
        // Captured last, so the bitmap includes the texts set just above. Moving this line up
        // would save a card without the credentials.
        bitmap = BitmapUtil.getBitmap(rl);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme and layout are looked up by resource name and type string, not by R constants.
        getContext().setTheme(OutilTool.getIdByName("zs_style_dialog","style",context));
        // The root view is kept in a field before setContentView, so the whole inflated tree stays
        // reachable.
        rootView = View.inflate(context,OutilTool.getIdByName("ry_landport_register_dialog", "layout", context),null);
        setContentView(rootView);
        initView();
        BaseZHwanCore.sendLog(TAG+"：onCreate()");
    }
    @Override
    protected RyLoginPresenter createPresenter() {
        // Kept in a field because userRegister calls the presenter directly.
        presenter = new RyLoginPresenter(this);
        return presenter;
    }

    /**
     * Binds every view by name and wires the click and focus handlers. Almost every handler first
     * sets BaseZHwanCore.isOnClick, which stops the pending auto-register. It ends with
     * checkLoginType, which hides entries based on the config file.
     */
    private void initView() {
        ivLogo = (ImageView) findViewById(OutilTool.getIdByName("iv_logo","id",context));
        ivChecked = (ImageView) findViewById(OutilTool.getIdByName("iv_checked", "id", context));
        ivClose = (ImageView) findViewById(OutilTool.getIdByName("iv_close", "id", context));
        ivBack = (ImageView) findViewById(OutilTool.getIdByName("iv_back", "id", context));
        etAccount = (EditText) findViewById(OutilTool.getIdByName("et_account", "id", context));
        etPwd = (EditText) findViewById(OutilTool.getIdByName("et_pwd", "id", context));
        ryPhone = (RelativeLayout) findViewById(OutilTool.getIdByName("rl_login_phone", "id", context));
        ryAccount = (RelativeLayout) findViewById(OutilTool.getIdByName("rl_login_account", "id", context));
        tvRandomAccount = (TextView) findViewById(OutilTool.getIdByName("tv_generate_random_account", "id", context));
        // Hidden, and its click handler below does nothing.
        tvRandomAccount.setVisibility(View.INVISIBLE);

        ryPhoneMin = (RelativeLayout) findViewById(OutilTool.getIdByName("rl_login_phone_min", "id", context));
        ryAccountMin = (RelativeLayout) findViewById(OutilTool.getIdByName("rl_login", "id", context));
        tvSubmit = (TextView) findViewById(OutilTool.getIdByName("tv_submit", "id", context));
        tvProtocol = (TextView) findViewById(OutilTool.getIdByName("tv_protocol", "id", context));
        rlQQLoginBtn = (RelativeLayout) findViewById(OutilTool.getIdByName("rl_login_qq", "id", context));
        rlWXLoginBtn = (RelativeLayout) findViewById(OutilTool.getIdByName("rl_login_wx", "id", context));
        rl = (RelativeLayout) findViewById(OutilTool.getIdByName("rl", "id", context));
        // The static isSwitch flag picks which of two logo drawables is shown.
        ivLogo.setImageResource(OutilTool.getIdByName(BaseZHwanCore.isSwitch?"ry_cq_login_logo":"ry_ry_login_logo","drawable",context));

        rlTitle = (RelativeLayout) findViewById(OutilTool.getIdByName("rl_title","id",context));
        llRegister = (LinearLayout) findViewById(OutilTool.getIdByName("ll_register","id",context));
        ivQr = (ImageView) findViewById(OutilTool.getIdByName("iv_sacn_qr","id",context));
        tvAccount  = (TextView) findViewById(OutilTool.getIdByName("tvAccount","id",context));
        tvPWD  = (TextView) findViewById(OutilTool.getIdByName("tvPWD","id",context));
        tvQQ  = (TextView) findViewById(OutilTool.getIdByName("tv_client_service_qq","id",context));
        tvQQGroup  = (TextView) findViewById(OutilTool.getIdByName("tv_qq_group","id",context));
        tvWX  = (TextView) findViewById(OutilTool.getIdByName("tv_login_desc","id",context));

        KeyboardUtils.setKeyboardOpen(etPwd);
        KeyboardUtils.setKeyboardOpen(etAccount);

        // Toggles the agreement flag and swaps the tick icon to match.
        ivChecked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseZHwanCore.isOnClick = true;
                isCheckedProtocol = !isCheckedProtocol;
                ivChecked.setImageResource(OutilTool.getIdByName(isCheckedProtocol ? "ry_ic_checked" : "ry_ic_unchecked", "drawable", context));
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        tvProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                // A new agreement dialog is built on every tap. Accepting it in onSuccess forces
                // the agreement to checked, even if the user had unticked it.
                registerAgreementView = new RyRegisterAgreementViewDialog(context, new ZSResultListener() {
                    @Override
                    public void onSuccess(Bundle result) {
                        isCheckedProtocol = true;
                        ivChecked.setImageResource(OutilTool.getIdByName(isCheckedProtocol ? "ry_ic_checked" : "ry_ic_unchecked", "drawable", context));
                    }

                    @Override
                    public void onFailture(String message) {

                    }
                }, init);

                registerAgreementView.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialogInterface) {
                        tg_is_show = true;
                    }
                });
                if (registerAgreementView != null && !registerAgreementView.isShowing()) {
                    registerAgreementView.show();
                }
            }
        });
        tvSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                register();
            }
        });

        // The first focus on the account field while generated values are shown clears both fields
        // and switches to a user-chosen account. isChangePwd is set as well, so the password
        // listener will not clear again.
        etAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                BaseZHwanCore.isOnClick = true;
                if (isSystemAccount&&hasFocus) {
                    etAccount.setText("");
                    etPwd.setText("");
                    isChangePwd = true;
                    isSystemAccount = false;
                }
            }
        });

        // If the password field is focused first, only the password is cleared. The generated
        // account stays and isSystemAccount remains true.
        etPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                BaseZHwanCore.isOnClick = true;
                if (isSystemAccount&&hasFocus&&!isChangePwd) {
                    isChangePwd = true;
                    etPwd.setText("");
                }
            }
        });

        // The phone-registration dialog is created once, with mode 1, and reused. This dialog is
        // dismissed first, and that also cancels the auto-register timer.
        ryPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                if (registerPhoneView == null) {
                    registerPhoneView = new RyRegisterPhoneViewDialog(context, 1, loginListener, init, rManager, realNameListener);
                }
                if (registerPhoneView != null && !registerPhoneView.isShowing()) {
                    dismiss();
                    registerPhoneView.show();
                }
            }
        });

        // The large account button, the small one and the back icon all share one loginView
        // instance.
        ryAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                if (loginView == null) {
                    loginView = new RyAccountLoginViewDialog(context, loginListener, init, rManager, realNameListener);
                }
                if (loginView != null && !loginView.isShowing()) {
                    dismiss();
                    loginView.show();
                }
            }
        });

        ryPhoneMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                if (registerPhoneView == null) {
                    registerPhoneView = new RyRegisterPhoneViewDialog(context, 1, loginListener, init, rManager, realNameListener);
                }
                if (registerPhoneView != null && !registerPhoneView.isShowing()) {
                    dismiss();
                    registerPhoneView.show();
                }
            }
        });

        ryAccountMin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                if (loginView == null) {
                    loginView = new RyAccountLoginViewDialog(context, loginListener, init, rManager, realNameListener);
                }
                if (loginView != null && !loginView.isShowing()) {
                    dismiss();
                    loginView.show();
                }
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                if (loginView == null) {
                    loginView = new RyAccountLoginViewDialog(context, loginListener, init, rManager, realNameListener);
                }
                if (loginView != null && !loginView.isShowing()) {
                    dismiss();
                    loginView.show();
                }
            }
        });

        // The type strings match the config values read in checkLoginType: "2" for QQ and "1" for
        // WX.
        rlQQLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                checkedThirdLogin("qq_app_id","2");
            }
        });
        rlWXLoginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseZHwanCore.isOnClick = true;
                checkedThirdLogin("wx_app_id","1");
            }
        });



        tvRandomAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        checkLoginType();
    }

    /**
     * Reads isThirdLogin from the config properties, defaulting to "0". If the value is "0",
     * empty, or isSwitch is set, both third-party buttons and the small account and phone entries
     * are hidden. "1" shows only WX and "2" only QQ. "3" shows both, and hides the large account
     * and phone entries. Any other value leaves the layout unchanged.
     */
    private void checkLoginType() {
        String loginType = OutilTool.readPropertites(context, OutilString.CONFIG_FILE).getProperty("isThirdLogin", "0");
        if (BaseZHwanCore.isSwitch||TextUtils.isEmpty(loginType)||"0".equals(loginType)) {
            rlQQLoginBtn.setVisibility(View.GONE);
            rlWXLoginBtn.setVisibility(View.GONE);
            ryAccountMin.setVisibility(View.GONE);
            ryPhoneMin.setVisibility(View.GONE);
        } else {
            if (loginType.equals("2")) {
                rlQQLoginBtn.setVisibility(View.VISIBLE);
                rlWXLoginBtn.setVisibility(View.GONE);
                ryAccount.setVisibility(View.GONE);
                ryPhone.setVisibility(View.GONE);
            } else if (loginType.equals("1")) {
                rlQQLoginBtn.setVisibility(View.GONE);
                rlWXLoginBtn.setVisibility(View.VISIBLE);
                ryAccount.setVisibility(View.GONE);
                ryPhone.setVisibility(View.GONE);
            } else if (loginType.equals("3")) {
                rlQQLoginBtn.setVisibility(View.VISIBLE);
                rlWXLoginBtn.setVisibility(View.VISIBLE);
                ryAccount.setVisibility(View.GONE);
                ryPhone.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Looks up the app id under the given key. A missing, empty or "0" id shows the
     * parameter-error dialog. Otherwise the bundle of appId and loginType goes to the
     * realNameListener with code 1, and this dialog closes.
     */
    private void checkedThirdLogin(String key,String type){
        String  appId = OutilTool.readPropertites(context, OutilString.CONFIG_FILE).getProperty(key, "0");
        if (TextUtils.isEmpty(appId)||"0".equals(appId)){
            if (tgShowActionDialog == null) {
                tgShowActionDialog = new RyShowActionDialog(context);
            }
            if (!tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText("参数错误");
                tgShowActionDialog.setCancelable(false);
            }
        }else{
            Bundle bundle = new Bundle();
            bundle.putString("appId",appId);
            bundle.putString("loginType",type);
            realNameListener.onCallbackThirdLogin(1,bundle,this);
            dismiss();
        }
    }
    /**
     * Checks run in this order, and each failure shows the shared action dialog: empty account,
     * empty password, account length 6 to 16, an all-digit 11-character account, password length 6
     * to 16, then the agreement. For example, "abc12" fails on length, "13800000000" is rejected
     * as all digits, and "a1380000000" passes.
     */
    private void register() {
        if (tgShowActionDialog == null) {
            tgShowActionDialog = new RyShowActionDialog(context);
        }
        account = etAccount.getText().toString().trim();
        pwd = etPwd.getText().toString().trim();
        if (TextUtils.isEmpty(account) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请输入账号");
            tgShowActionDialog.setCancelable(false);
        } else if (TextUtils.isEmpty(pwd) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("请输入密码");
            tgShowActionDialog.setCancelable(false);
        } else if (!((account.length() >= 6 && account.length() <= 16)) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
            tgShowActionDialog.show();
            tgShowActionDialog.setActionText("账号需在6位到16位之间！");
            tgShowActionDialog.setCancelable(false);
        } else {
            // Only 11-character accounts are checked for digits, so a 10-digit account such as
            // "1234567890" is accepted. A rejected account is also wiped from the field.
            if (account.length() == 11) {
                boolean isNumber =account.matches("[0-9]+");
                if (isNumber&&tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                    tgShowActionDialog.show();
                    tgShowActionDialog.setActionText("账号不能为纯数字");
                    tgShowActionDialog.setCancelable(false);
                    etAccount.setText("");
                    return;
                }
            }

            if (!((pwd.length() >= 6 && pwd.length() <= 16)) && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText("密码长度为6到16位之间");
                tgShowActionDialog.setCancelable(false);
            } else {
                if (!isCheckedProtocol && tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                    tgShowActionDialog.show();
                    tgShowActionDialog.setActionText("请先阅读并同意用户注册协议");
                    tgShowActionDialog.setCancelable(false);
                } else {
                    userRegister(account, pwd);
                    // The login timestamp is stored on init twice, as a long and as its string
                    // form, together with the memory reading. This happens right after the
                    // register request starts, not after it succeeds.
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    init.setLogintime1( curDate.getTime());
                    init.setLogintime3(curDate.getTime() + "");//登录时间
                    init.setLoginmemory1(OutilTool.getMemory(context));//登录内存使用率
                }
            }
        }
    }


    /**
     * Runs on every show. With no stored user it fills in a generated account and password;
     * otherwise it clears both fields. The account and pwd fields are updated too, so
     * auto-register and the success handler see the same values.
     */
    private void initAccount() {
        if(OutilTool.getUserInfo(context) == null) {
            account = OutilTool.getSystemAccount();
            pwd =OutilTool.getSystemPwd();
        }else{
            account ="";
            pwd = "";
        }
        etAccount.setText(account);
        etPwd.setText(pwd);
    }

    /**
     * isSystemAccount tells the presenter whether the credentials were generated or typed.
     */
    private void userRegister(String userName, String userPass) {
        presenter.registerAccount(context,rManager,loginListener,userName,userPass,isSystemAccount,init);
    }

    /**
     * For a generated account, the account is replaced by the one in the response data, and the
     * fields are refreshed before setSHInfo draws the card. On API 23 and above without write
     * permission, the path goes to the host. Otherwise the bitmap is saved at once as account plus
     * ".png".
     */
    @Override
    public void registOnsuccess(TgPlatFormListener rigistListener, Bundle data) {
        if (sdkDialog != null) {
            sdkDialog.dismiss();
        }
        if(isSystemAccount){
            account = data.getString("account");
            etAccount.setText(account);
            etPwd.setText(pwd);
            int permissionCheck = ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE);

            setSHInfo();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M&&permissionCheck != PackageManager.PERMISSION_GRANTED) {
                // No storage permission: hand the image path to the host via callback code 999
                Bundle bundle = new Bundle();
                // The path uses the "ry_" prefix. For account "abc123" it ends in
                // "/DCIM/Camera/ry_abc123.png", while the direct save uses the name "abc123.png".
                bundle.putString("path",Environment.getExternalStorageDirectory()+"/DCIM/Camera/ry_"+account+".png");
                realNameListener.onCallbackThirdLogin(999,bundle,this);
            }else{
                BitmapUtil.saveImageToAlbum(context,account+".png",bitmap);
            }
        }
        dismiss();
        // The credentials are added to the saved user list, and the first-user preference is
        // cleared, whether the account was generated or typed.
        SPUtils.putUserToList(context,account,pwd,false);
        SPUtils.put(context,"isFristRyUser",false);
        // A loginType of 1 reports success with code 1; every other value reports code 2.
        if (loginType == 1) {
            realNameListener.onCallback_sucees(1, data);
        } else {
            realNameListener.onCallback_sucees(2, data);
        }
    }
    /**
     * Writes the bitmap captured by the last setSHInfo call under account plus ".png". Before any
     * generated-account registration the bitmap is still null.
     */
    public void saveImg(){
        BitmapUtil.saveImageToAlbum(context,account+".png",bitmap);
    }

    @Override
    public void loginOnsuccess(TgPlatFormListener rigistListener, Bundle data) {

    }

    /**
     * Only RyLoginPresenter.register_fail is handled. It shows the server message, unless an
     * action dialog is already showing, and clears the stored token.
     */
    @Override
    public void setOnfailture(int type, String message) {
        if (RyLoginPresenter.register_fail == type) {
            if (tgShowActionDialog == null) {
                tgShowActionDialog = new RyShowActionDialog(context);
            }
            if (tgShowActionDialog != null && !tgShowActionDialog.isShowing()) {
                tgShowActionDialog.show();
                tgShowActionDialog.setActionText(message);
                tgShowActionDialog.setCancelable(false);
            }
            LoginInfomayi.zhognshangToken = "";
        }
    }

    /**
     * Created only in show for a first run without interaction, and cancelled in dismiss.
     */
    private CountDownTimer countDownTimer;


    /**
     * super.show must come first. On the first show it runs onCreate, which binds etAccount and
     * etPwd before initAccount writes to them.
     */
    @Override
    public void show() {
        super.show();
        initAccount();
       // The timer starts only on a first run with no interaction yet. onTick is unused, so the
       // one-second tick interval has no effect.
       if (BaseZHwanCore.isFirstUserApp&&!BaseZHwanCore.isOnClick){
            // Register automatically after 30 seconds without user interaction
            countDownTimer = new CountDownTimer(30000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    // At 30 seconds the check is repeated. Registration goes ahead only if there
                    // is still no stored user, no interaction, and both prefilled values are
                    // non-empty. Any click, focus or key in the meantime cancels the
                    // auto-register.
                    boolean isLogin = false;
                    UserInfo userInfo = OutilTool.getUserInfo(context);
                    if(userInfo==null&&!BaseZHwanCore.isOnClick&&!TextUtils.isEmpty(account) && !TextUtils.isEmpty(pwd)){
                        isLogin = true;
                    }
                    if(isLogin){
                        userRegister(account,pwd);
                        BaseZHwanCore.sendLog("30秒没有执行任何操作，自动注册开始");
                    }
                }
            }.start();
        }
       // With a loginType of 3, the title bar takes the logo's place. The logo is made invisible
       // rather than gone, so its space is kept.
       if(loginType == 3){
           ivLogo.setVisibility(View.INVISIBLE);
           rlTitle.setVisibility(View.VISIBLE);
       }else{
           ivLogo.setVisibility(View.VISIBLE);
           rlTitle.setVisibility(View.GONE);
       }

       // This static counter is reset to 2 on every show.
       BaseZHwanCore.count=2;

    }

    /**
     * Cancelling here matters because every navigation away goes through dismiss. Without it, the
     * timer could register an account after the user has moved to another dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
    }



    @Override
    public void findTempAccountSuccess(Bundle data) {

    }

    @Override
    public void setAutoAccount(TgPlatFormListener Listener, Bundle bundle, String usermane, String password) {

    }
    /**
     * Any key counts as interaction and blocks the auto-register. After the first run, a single
     * back press, with repeat count 0, opens the account-login dialog and consumes the event. On a
     * first run, back falls through to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        BaseZHwanCore.isOnClick = true;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if (!BaseZHwanCore.isFirstUserApp) {
                dismiss();
                if (loginViewDialog == null) {
                    loginViewDialog = new RyAccountLoginViewDialog(context, loginListener, init, rManager, realNameListener);
                }
                if (loginViewDialog != null && !loginViewDialog.isShowing()) {
                    loginViewDialog.show();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);

}
}
