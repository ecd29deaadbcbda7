/*
 * Signs a user in with an account name and password, and hands every reply to the callback
 * registered in MelreDor. onCreate looks up the views, restores saved checkbox state and
 * credentials, may process a reply passed in by registration, and wires the buttons. Network work
 * runs on worker threads that only post numbered messages to handler: 10 shows a toast, 11 shows
 * the loading dialog, 12 hides it, and 13 passes the raw reply to LoginFinish on the main thread.
 * When auto-login is saved and both credentials are stored, autoLogin runs after a cancellable 1.5
 * s prompt. The screen can also start a WeChat authorization request or open the registration,
 * password and agreement screens.
 */
package com.solnomex.account;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solnomex.utils.AESEncode;
import com.solnomex.utils.HttpProxy;
import com.solnomex.utils.LoadingDialog;
import com.solnomex.utils.MLSdkUtils;
import com.melredor.sdk.utils.ResourceHelper;
import com.melredor.MLBaseActivity;
import com.melredor.sdk.MLSDK;
import com.melredor.sdk.utils.MLHttpUtils;
import com.melredor.sdk.utils.RSAUtils;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen for account and password sign-in. Three checkboxes are saved in the "AccountInfo"
 * preferences: rememberPassword as "flag1", autoLoginChecked as "flag2" and termsAccepted as
 * "flag3".
 * Every outcome is reported to the callback registered through MelreDor.Login.
 */
public class Login extends MLBaseActivity {
    /**
     * Filled in initLocalData with the decrypted saved name and password. autoLogin sends these
     * values, and each tap on the login button overwrites them with the trimmed field text.
     */
    String Login_name;
    String Login_password;
    EditText edt_username, edt_psw;
    Button btn_login;
    TextView btn_toregist;
    private Button btn_wx_login;
    /**
     * Static and reassigned in each onCreate from the SDK parameters; the WeChat button is made
     * visible only when this value is non-empty.
     */
    static String APP_ID;
    Button btn_modify_pw, btn_select1, btn_select2, service_check;
    private Button btn_forgetmm;
    private TextView btn_fw,btn_pra;
    private Button btn_log_user_service;
    /**
     * bAutoLogin is set to true by initLocalData and set to false by the prompt's cancel button;
     * autoLogin checks it twice, once before starting its thread and again inside it. openService
     * holds the saved "showServiceView" value and decides whether onResume shows the service
     * layout again.
     */
    boolean rememberPassword, bAutoLogin, autoLoginChecked, termsAccepted, openService;
    SharedPreferences preferences;
    public static final String RECEIVER_ACTION_FINISH_LOGIN = "receiver_action_finish_login";

    /**
     * Either created by the auto-login prompt in initLocalData, with a cancel button, or created
     * lazily by handler case 11 using the message text.
     */
    Dialog  loadingDialog;
    private boolean isLocking = false;
    private LinearLayout serviceLinearLayout;
    private IWXAPI api;

    static {
        // Runs once, when the class is first initialized; if the native library cannot be loaded,
        // an UnsatisfiedLinkError is thrown at that point.
        System.loadLibrary("MLFunc");
    }

    /**
     * Built during field initialization on the activity's thread, so messages posted from the
     * login worker threads are handled there. The message code selects the action and msg.obj
     * carries the text or the reply.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    // 提示字符信息
                    mToast(act, (String) msg.obj);
                    break;
                case 11:
                    // The message text is used only when the dialog is created here; an existing
                    // dialog, such as the auto-login prompt, is shown again with its old text.
                    // Cancelling is disabled only in the branch where the dialog was hidden.
                    if (loadingDialog != null && !loadingDialog.isShowing()) {
                        loadingDialog.setCanceledOnTouchOutside(false);
                        loadingDialog.setCancelable(false);
                        loadingDialog.show();
                    } else if (loadingDialog != null) {
                        loadingDialog.show();
                    } else {
                        // The first login that has no dialog yet creates one with no second label
                        // and no click listener.
                        loadingDialog = LoadingDialog.createLoadingDialog(act, (String) msg.obj, null, null);
                        loadingDialog.show();
                    }
                    break;
                case 12:
                    // 关闭loading
                    isLocking = false;
                    // Each login thread posts this code last, after code 13 or the failure toast,
                    // so the dialog stays up until the reply has been handled.
                    if (loadingDialog != null && loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
                case 13:
                    // LoginFinish reads fields and calls finish(), so it is routed here to run on
                    // the main thread.
                    LoginFinish((String) msg.obj);
                    break;
            }
        };
    };
    Activity act;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 15 carries the registration reply in "regSucc" together with the new name and
        // password; data must be non-null here. The reply is processed exactly as in fromRegdata,
        // so a 200 result closes this screen.
        if (resultCode == 15) {
            Bundle extras = data.getExtras();
            String regSucc = extras.getString("regSucc");
            edt_username.setText(extras.getString("username"));
            edt_psw.setText(extras.getString("password"));
            LoginFinish(regSucc);
            SendToHandler(10, this.getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_4")));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A failing layout lookup is only logged, and onCreate carries on.
        try {
            setContentView(ResourceHelper.getIdentifier(this, "R.layout.ml_tt_login"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // 初始化view
            initLoginView();
            btn_wx_login = (Button) findViewById(ResourceHelper.getIdentifier(Login.this, "R.id.btn_wx_login"));
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // The handler uses act for toasts and for creating the dialog. It is set here, before
        // fromRegdata can post a toast.
        act = this;
        // 初始化本地数据
        initLocalData();
        // 通过在注册界面获取的上级数据
        fromRegdata(savedInstanceState);
        // Any exception in this block is swallowed; if it is thrown before a visibility is set,
        // the WeChat button keeps the visibility given by the layout.
        try {
            //微信登陆appid获取
            APP_ID = MLSDK.getInstance().getSDKParams().getString("weixin_AppId");
            if (APP_ID != null && APP_ID.length() > 0) {
                btn_wx_login.setVisibility(View.VISIBLE);
                // api exists only on this branch, and toWXLogin relies on it.
                api = WXAPIFactory.createWXAPI(this, APP_ID, true);
                api.registerApp(APP_ID);
            } else {
                btn_wx_login.setVisibility(View.GONE);
            }
        } catch (Exception e) {
        }
        //复选框1
        btn_select1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Unchecking "remember" also unchecks auto-login and saves flag2 as false, because
                // auto-login needs the saved password. Checking it turns on only "remember". flag1
                // is saved on both branches.
                if (rememberPassword) {
                    btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,
                            "R.drawable.ml_tt_check_1"));
                    rememberPassword = false;
                    autoLoginChecked = false;
                    btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,
                            "R.drawable.ml_tt_check_1"));
                    preferences.edit().putBoolean("flag2", autoLoginChecked).commit();
                } else {
                    btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,
                            "R.drawable.ml_tt_check_2"));
                    rememberPassword = true;
                }
                preferences.edit().putBoolean("flag1", rememberPassword).commit();
            }

        });
        //复选框2
        btn_select2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Auto-login can be turned on only while rememberPassword is true; a tap while
                // "remember" is off leaves the box off and saves false again.
                if (autoLoginChecked) {
                    btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,
                            "R.drawable.ml_tt_check_1"));
                    autoLoginChecked = false;
                } else {
                    if (rememberPassword) {
                        autoLoginChecked = true;
                        btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,
                                "R.drawable.ml_tt_check_2"));
                    }}
                preferences.edit().putBoolean("flag2", autoLoginChecked).commit();
            }

        });

        //客服游戏界面
        btn_log_user_service.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Login.this, ServiceGame.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
        //登陆按钮
        btn_login.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // Checks run in this order: empty name, empty password, then the name format. The
                // first check that fails shows its toast and stops, so no request is sent.
                Login_name = edt_username.getText().toString().trim();
                Login_password = edt_psw.getText().toString().trim();
                if ("".equals(Login_name)) {
                    mToast(act, Login.this.getString(ResourceHelper.getIdentifier(Login.this, "R.string.ml_auto_login_4")));
                    return;
                }
                if ("".equals(Login_password)) {
                    mToast(act, Login.this.getString(ResourceHelper.getIdentifier(Login.this, "R.string.ml_tt_login_13")));
                    return;
                }
                // The name must pass MLSdkUtils.isMobileOrEmail before any request is made; a name
                // that is neither gets its own toast.
                if (!MLSdkUtils.isMobileOrEmail(Login_name)) {
                    mToast(act, Login.this.getString(ResourceHelper.getIdentifier(Login.this, "R.string.ml_user_not_phone_number_type")));
                    return;
                }
                doLogin(Login_name, Login_password);
            }


        });

        //注册按钮
        btn_toregist.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, GeneralRegist.class);
                startActivity(intent);
                // Registration and forgot-password close this screen. The change-password and
                // agreement screens keep it on the back stack.
                finish();
                overridePendingTransition(0, 0);
            }
        });
        //忘记密码跳转
        btn_forgetmm.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                Intent intent = new Intent(Login.this, Bcmm.class);
                startActivity(intent);
                finish();
                overridePendingTransition(0, 0);
            }
        });

        //修改密码按钮
        btn_modify_pw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, Bcmm.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        //游戏协议
        service_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms box gates the login button. Unchecking disables it and dims its
                // background to alpha 100 of 255; checking enables it at alpha 200. flag3 keeps
                // the choice.
                if (termsAccepted) {
                    btn_login.setEnabled(false);
                    Drawable drawable = Login.this.getResources().getDrawable(
                            ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_corners_change"));
                    drawable.setAlpha(100);
                    btn_login.setBackground(drawable);
                    service_check.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,
                            "R.drawable.ml_tt_check_1"));

                    termsAccepted = false;
                } else {
                    btn_login.setEnabled(true);
                    Drawable drawable1 = Login.this.getResources().getDrawable(
                            ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_corners_change"));
                    drawable1.setAlpha(200);
                    btn_login.setBackground(drawable1);
                    service_check.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,
                            "R.drawable.ml_tt_check_2"));
                    termsAccepted = true;
                }
                preferences.edit().putBoolean("flag3", termsAccepted).commit();
            }
        });
 // 微信登陆按钮
        btn_wx_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a null APP_ID shows the toast, since an empty one leaves the button hidden.
                if (APP_ID != null) {
                    toWXLogin();
                } else {
                    Toast.makeText(Login.this, "请检查微信appid是否正确", Toast.LENGTH_LONG).show();
                }
            }
        });

        //用户服务协议
        btn_fw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, ServiceGame.class);
                intent.putExtra("from", "");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });
      //隐私协议
        btn_pra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Login.this, ServiceGame.class);
                intent.putExtra("from", "privacy");
                startActivity(intent);
                overridePendingTransition(0, 0);
            }
        });

        // The same listener is attached to three buttons; it returns false, so their click
        // listeners still fire.
        btn_modify_pw.setOnTouchListener(touchListener);
        btn_toregist.setOnTouchListener(touchListener);
        btn_login.setOnTouchListener(touchListener);

    }
    public void toWXLogin() {
        // Repeated taps within MLSdkUtils.isFastClick's window are ignored.
        if (MLSdkUtils.isFastClick()) {
            return;
        }
    // 判断是否已安装微信
        if (!api.isWXAppInstalled()) {
            // When WeChat is not installed, a download page opens in the browser and this screen
            // closes.
            Toast.makeText(this, "未安裝微信,請安裝后重試", Toast.LENGTH_SHORT).show();
            Uri uri = Uri.parse("http://weixin.qq.com/cgi-bin/readtemplate?uin=&stype=&promote=&fr=www.baidu.com&lang=zh_CN&ADTAG=&check=false&t=weixin_download_method&sys=android&loc=weixin,android,web,0");
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            startActivity(intent);
            finish();
        } else {
            // The authorization request asks for the snsapi_userinfo scope with a fixed state.
            // This screen closes right after sending it, so the reply is not handled here.
            final SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = "wechat_sdk";
            api.sendReq(req);
            finish();
        }
    }

    private View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Acts only on the first touch down and toggles the soft keyboard unless the window
            // keeps it always hidden. Any error is ignored.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                try {
                    //判断InputMethodManager 是否处于激活（显示）状态,
                    if (getWindow().getAttributes().softInputMode
                            != WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN) {
                        //如果输入法在窗口上已经显示，则隐藏，反之则显示
                        InputMethodManager imm = (InputMethodManager)
                                getSystemService(INPUT_METHOD_SERVICE);
                        if (imm != null) {
                            //当输入法在当前编辑界面上显示时，焦点在单击主界面则会关闭输入法。
                            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
                        }
                    }
                } catch (Exception e) {
                }
            }
            // Returning false leaves the event unconsumed, so the button's normal press and click
            // handling still happen.
            return false;
        }
    };
    /**
     * 初始化数据表
     */
    private void initLocalData() {
        // Defaults when nothing is saved: remember on, auto-login off, terms accepted, service
        // layout shown. It must run after initLoginView, because it writes to the views that
        // method looks up.
        isLocking = false;
        preferences = getSharedPreferences("AccountInfo", MODE_PRIVATE);
        rememberPassword = preferences.getBoolean("flag1", true);
        autoLoginChecked = preferences.getBoolean("flag2", false);
        termsAccepted = preferences.getBoolean("flag3", true);
        openService = preferences.getBoolean("showServiceView", true);
        if (!openService) {
            serviceLinearLayout.setVisibility(View.GONE);
        } else {
            serviceLinearLayout.setVisibility(View.VISIBLE);
        }
        if (termsAccepted) {
            service_check.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,
                    "R.drawable.ml_tt_check_2"));
        } else {
            service_check.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,
                    "R.drawable.ml_tt_check_1"));
        }
        // The stored values are trimmed before decryption. dec returns an empty string when
        // decryption throws, so a value that cannot be decrypted leaves the field empty.
        Login_name = dec(preferences.getString("username", "").trim());
        Login_password = dec(preferences.getString("password", "").trim());
        edt_username.setText(Login_name);
        // Reset to true on every create, so a cancel made in an earlier session does not carry
        // over through this field.
        bAutoLogin = true;

        // 复选框设置
        if (rememberPassword) {
            btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,
                    "R.drawable.ml_tt_check_2"));
            // The password field is filled only while "remember" is on; the name is always filled.
            edt_psw.setText(Login_password);
            //选择自动登录之后延迟1.5秒自动验证登录
            if (autoLoginChecked) {
                // Auto-login needs both a saved name and a saved password. Without them, autoLoginChecked is
                // reset and saved as false so the next launch does not try again.
                if (Login_name != null && !"".equals(Login_name) && Login_password != null && !"".equals(Login_password)) {
                    // Reached only when flag1 and flag2 are both true and both decrypted values
                    // are non-empty.
                    btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,
                            "R.drawable.ml_tt_check_2"));
                    // The prompt's cancel button turns auto-login off for this session
                    // (bAutoLogin), for later launches (flag2) and on screen.
                    loadingDialog = LoadingDialog.createLoadingDialog(Login.this, Login.this.getString(ResourceHelper.getIdentifier(Login.this, "R.string.ml_tt_login_5")), Login.this.getString(ResourceHelper.getIdentifier(Login.this, "R.string.ml_tt_login_6")), new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            bAutoLogin = false;
                            preferences.edit().putBoolean("flag2", false).commit();
                            btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,
                                    "R.drawable.ml_tt_check_1"));
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }


                        }
                    });
                    // Example: a cancel at 1000 ms sets bAutoLogin to false, so at 1500 ms the
                    // runnable only dismisses the dialog. With no cancel, it dismisses the dialog
                    // and calls autoLogin, whose code 11 shows the same dialog object again.
                    loadingDialog.show();
                    Log.e("Login", "start show loading");
                    //选择自动登录时点击转圈之后登录
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 关闭loading
                            if (loadingDialog != null && loadingDialog.isShowing()) {
                                loadingDialog.dismiss();
                            }
                            // With no cancel, autoLogin runs with the saved Login_name and
                            // Login_password.
                            if (bAutoLogin) {
                                autoLogin();
                            }
                        }
                    }, 1500);

                } else {
                    // This also covers a decrypt failure, since dec then gives an empty value.
                    autoLoginChecked = false;
                    preferences.edit().putBoolean("flag2", false).commit();
                }
            } else {
                btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(Login.this,
                        "R.drawable.ml_tt_check_1"));
            }
        } else {
            // initLoginView draws both boxes as checked, so every branch here has to set the
            // images explicitly.
            btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_1"));
            btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(Login.this, "R.drawable.ml_tt_check_1"));
        }
    }

    /**
     * 获取上个页面数据
     *
     * @param savedInstanceState
     */
    private void fromRegdata(Bundle savedInstanceState) {
        // Acts only when the starting intent carries a "regSucc" reply. It fills both fields
        // first, because on a 200 result LoginFinish saves the field text.
        Intent intent = getIntent();
        if (intent.getStringExtra("regSucc") != null) {
            String regSucc = intent.getStringExtra("regSucc");
            edt_username.setText(intent.getStringExtra("username"));
            edt_psw.setText(intent.getStringExtra("password"));
            // The toast is queued even when LoginFinish has already called finish().
            LoginFinish(regSucc);
            SendToHandler(10, this.getString(ResourceHelper.getIdentifier(this, "R.string.ml_tt_login_4")));
        }
    }

    /***
     * 初始化控件
     */
    private void initLoginView() {
        // Both boxes start with the checked image; initLocalData later draws them to match the
        // saved flags.
        edt_username = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_general_name"));
        edt_psw = (EditText) findViewById(ResourceHelper.getIdentifier(this, "R.id.edt_psw"));
        btn_select1 = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_select1"));
        btn_select2 = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_select2"));
        btn_select1.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_check_2"));
        btn_select2.setBackgroundResource(ResourceHelper.getIdentifier(this, "R.drawable.ml_tt_check_2"));
        btn_login = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_login"));
        btn_toregist = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_toregist"));
        btn_forgetmm = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_forgetmm"));
        btn_modify_pw = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_modify_pw"));
        btn_log_user_service = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.btn_log_user_service"));
        serviceLinearLayout = (LinearLayout) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_layout_service"));
        service_check = (Button) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_btn_sel_service"));
        btn_fw = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_btn_sel_service_fw"));
        btn_pra = (TextView) findViewById(ResourceHelper.getIdentifier(this, "R.id.ml_login_btn_sel_service_pra"));
    }

    /**
     * Result 200 means success. The callback first gets "data". If rememberPassword is on, the trimmed field
     * text is saved encrypted; otherwise only the password is cleared and the username is kept.
     * The screen then closes. Any other result calls onFailure(result) and toasts "msg". Malformed
     * JSON is only logged, with no callback, and the screen stays open.
     */
    final void LoginFinish(String regSucc) {
        try {
            JSONObject object = new JSONObject(regSucc);
            int result = object.getInt("result");
            if (result == 200) {
                //通知登陆完成
                if (MelreDor.getLoginCallback() != null) {
                    MelreDor.getLoginCallback().onSuccess(object.getJSONObject("data"));
                }
                // Kept for the refresh-token auto-login of the next launch (MelreDor.Login).
                preferences.edit().putString("refreshToken", object.getJSONObject("data").optString("refreshToken")).commit();
                // Stores the state of the auto-login box. MelreDor.Login reads this flag, together
                // with a non-empty refreshToken, to decide on the refresh-token path at the next
                // launch.
                preferences.edit().putBoolean("bAutoLogin", autoLoginChecked).commit();
                if (rememberPassword) {
                    // The saved values come from the fields. After a tap on the login button they
                    // equal the values sent, because doLogin received the same trimmed text.
                    String str_name = edt_username.getText().toString().trim();
                    String str_psw = edt_psw.getText().toString().trim();
                    preferences.edit().putString("username", aes(str_name)).commit();
                    preferences.edit().putString("password", aes(str_psw)).commit();
                } else {
                    // With "remember" off, only the stored password is blanked; the stored
                    // username stays, so initLocalData still fills the name next time.
                    preferences.edit().putString("password", "").commit();
                }
                // Reached only on result 200, after the callback and the saves.
                finish();
            } else {
                //通知登陆失败
                if (MelreDor.getLoginCallback() != null) {
                    // A server error code goes straight to onFailure; network failures are
                    // reported as -1 by the login threads instead.
                    MelreDor.getLoginCallback().onFailure(result);
                }
                // If "msg" is missing, getString throws, so the toast is skipped even though
                // onFailure has already run.
                SendToHandler(10, object.getString("msg"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Worker threads call this; each call builds a new Message with what set to the step code and
     * obj set to the text, and the handler processes messages in the order they are sent.
     */
    final void SendToHandler(int step, String msg) {
        Message message = new Message();
        message.what = step;
        message.obj = msg;
        if (Login.this.handler != null) {
            Login.this.handler.sendMessage(message);
        }
    }

    /**
     * Encrypts with a new AESEncode; on any exception it logs and returns an empty string, which
     * is then what gets saved.
     */
    private String aes(String str) {
        String result = "";
        try {
            result = new AESEncode().encrypt(str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * The reverse of aes: it returns an empty string on any exception instead of throwing.
     */
    private String dec(String val) {
        String result = "";
        try {
            result = new AESEncode().decrypt(val);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    //进行登录
    final void doLogin(final String account, final String password) {
        // Runs on a new worker thread for each call, and talks to the UI only through
        // SendToHandler. Progression: show loading (11), then either 13 with the reply or
        // onFailure(-1) plus a toast, then always 12.
        new Thread() {
            public void run() {
                // 一般账户登录
                Map<String, String> params = new HashMap<String, String>();
                // The request carries the channel id, the name and the RSA-encrypted password.
                // X-App-Sign is computed over these params plus the default headers with the app
                // key, so the signature must be added after every param is in place.
                params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
                params.put("userName", account);
                params.put("password",
                        RSAUtils.encrypt(password, MLSDK.getInstance().getPublicKey(), "utf-8"));
                // 产生签名
                Map<String, String> headerParams = MLHttpUtils.getHeaderParams();
                headerParams.put("X-App-Sign",
                        MLHttpUtils.Sign(params, headerParams, MLSDK.getInstance().getAppKey()));
                // Posted before the blocking request, so the loading dialog is visible while it
                // runs.
                SendToHandler(11, Login.this.getString(ResourceHelper.getIdentifier(Login.this,
                        "R.string.ml_tt_login_1")));
                // sendPost returns whether the request succeeded, and the reply is fetched
                // afterwards from HttpProxy.getResult.
                if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/Login", params, headerParams)) {
                    SendToHandler(13, HttpProxy.getResult());
                } else {
                    // A transport failure is reported as -1 and never reaches LoginFinish.
                    if (MelreDor.getLoginCallback() != null) {
                        MelreDor.getLoginCallback().onFailure(-1);
                    }
                    SendToHandler(10, Login.this.getString(ResourceHelper.getIdentifier(Login.this,
                            "R.string.ml_tt_login_7")));
                }
                // Posted last on both branches so the dialog hides only after the reply or the
                // error has been queued.
                SendToHandler(12, null);
            }
        }.start();
    }
    /**
     * Same request and message sequence as doLogin, but it uses the decrypted saved credentials
     * and checks bAutoLogin again inside the thread.
     */
    final void autoLogin() {
        new Thread() {
            public void run() {
                // 一般账户登录
                if (bAutoLogin) {
                    // Login_name and Login_password are the values from initLocalData unless the
                    // login button has overwritten them since then.
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("channelId", Integer.toString(MLSDK.getInstance().getCurrChannel()));
                    params.put("userName", Login_name);
                    params.put("password",
                            RSAUtils.encrypt(Login_password, MLSDK.getInstance().getPublicKey(), "utf-8"));
                    // 产生签名
                    Map<String, String> headerParams = MLHttpUtils.getHeaderParams();
                    headerParams.put("X-App-Sign",
                            MLHttpUtils.Sign(params, headerParams, MLSDK.getInstance().getAppKey()));
                    SendToHandler(11, Login.this.getString(ResourceHelper.getIdentifier(Login.this,
                            "R.string.ml_tt_login_1")));
                    if (HttpProxy.sendPost(HttpProxy.getLoginUrl() + "/Login", params, headerParams)) {
                        SendToHandler(13, HttpProxy.getResult());
                    } else {
                        if (MelreDor.getLoginCallback() != null) {
                            MelreDor.getLoginCallback().onFailure(-1);
                        }
                        SendToHandler(10, Login.this.getString(ResourceHelper.getIdentifier(Login.this,
                                "R.string.ml_tt_login_7")));
                    }
                    SendToHandler(12, null);
                }
            }
        }.start();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog that is still showing is dismissed, so it does not outlive this activity's
        // window.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause always hides the service layout; onResume shows it again only when the saved
        // showServiceView was true.
        if (serviceLinearLayout != null) {
            serviceLinearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (serviceLinearLayout != null) {
            if (openService) {
                serviceLinearLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
