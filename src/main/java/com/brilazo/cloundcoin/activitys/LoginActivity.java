/*
 * Signs the user in through an embedded web page. JsScripts.loginScript turns the names typed into
 * native fields into a script, and a Handler message runs it in the HookWebView. The web view's
 * page-finished callback then decides whether the login succeeded. onPostCreate loads the sign-in
 * URL and restores the saved user name. When "save password" is on, it also restores the encrypted
 * username|password pair and may start an automatic login. A JavaScript interface named wst lets
 * the page report failures and trigger a reload. On success the session cookie is stored, the
 * logged-in flag is set, a lifecycle start is dispatched and the screen closes.
 */
package com.brilazo.cloundcoin.activitys;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.callback.OnTradeListener;
import com.brilazo.cloundcoin.cookie.CookieStore;
import com.brilazo.cloundcoin.event.LifecycleDispatcher;
import com.brilazo.cloundcoin.util.DesCipherUtil;
import com.brilazo.cloundcoin.util.FormatUtils;
import com.brilazo.cloundcoin.util.Logger;
import com.brilazo.cloundcoin.util.NetworkHelper;
import com.brilazo.cloundcoin.util.SessionUtil;
import com.brilazo.cloundcoin.data.JsScripts;
import com.brilazo.cloundcoin.data.Prefs;
import com.brilazo.cloundcoin.data.ViewUtil2;
import com.brilazo.cloundcoin.view.HookWebView;
import com.brilazo.cloundcoin.view.MyEditTextView;

public class LoginActivity extends BaseActivity {

    /**
     * Launches the screen without extras.
     */
    public static void start(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, LoginActivity.class);
        context.startActivity(intent);
    }
    @BindView(R.id.rl_root)
    ViewGroup mRootView;
    @BindView(R.id.et_phone)
    MyEditTextView mUserNameEdit;
    @BindView(R.id.et_passwd)
    MyEditTextView mPasswdEdit;
    @BindView(R.id.tv_login)
    View mLoginView;
    @BindView(R.id.webview)
    HookWebView mWebView;
    @BindView(R.id.check_passwd)
    CheckBox mSavePasswdCheckBox;
    @BindView(R.id.check_login)
    CheckBox mAutoLoginCheckBox;

    /**
     * Holds the name to persist once a login succeeds. Each attempt sets it, and failure or a
     * successful save clears it. onCreate first fills it from the cache so the name field can be
     * prefilled.
     */
    String savedUserName;

    /**
     * At most one progress dialog exists at a time: any earlier one is dismissed before a new one
     * is created.
     */
    private Dialog loadingDialog;

    /**
     * Set in onDestroy so that a page callback arriving afterwards does not touch the released web
     * view.
     */
    private boolean destroyed;

    /**
     * Created on the main thread, so executeJs runs there; message 1 carries the login script as
     * obj.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: {
                    String js = (String) msg.obj;
                    Logger.log("TAG", "tree login js");
                    mWebView.executeJs(js);
                }
                break;

                default:
                    break;
            }
        }
    };

    /**
     * Checks both fields, shows the progress dialog, posts the login script, then caches the
     * credentials encrypted with the device id. With auto set, the script runs 1000 ms later, a
     * second after onPostCreate started loading the sign-in page.
     */
    private void login(boolean auto) {
        final String username = mUserNameEdit.getText().toString().trim();
        String passwd = mPasswdEdit.getText().trim().trim();
        // The checks run after trimming, so input made only of spaces counts as empty and shows a
        // toast ("account must not be empty" / "password must not be empty").
        if (TextUtils.isEmpty(username)) {
            Toast.makeText(context, "账号不能为空", Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(passwd)) {
            Toast.makeText(context, "密码不能为空", Toast.LENGTH_SHORT).show();
        } else {
            savedUserName = mUserNameEdit.getText().toString().trim();
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = ViewUtil2.createProgressDialog(context, "正在登录");
            loadingDialog.show();
            String login = JsScripts.loginScript(username, passwd);
            Logger.log("TAG", "tree login js");
            if (auto) {
                handler.sendMessageDelayed(Message.obtain(handler, 1, login), 1000);
            } else {
                handler.sendMessage(Message.obtain(handler, 1, login));
            }

            // Stored as "username|password" on every attempt, before the result is known.
            // onPostCreate splits only on the first "|", so "a|b|c" restores user "a" and password
            // "b|c": a password may contain "|" but a user name may not.
            String temp = mUserNameEdit.getText().toString().trim() + "|" + mPasswdEdit.getText().toString().trim();
            Prefs.setCachedValue(context, DesCipherUtil.encrypt(FormatUtils.getDeviceId(context), temp));

        }
    }

    private void setupListeners() {
        // Page script can call the @JavascriptInterface methods as wst.getJson(...) and
        // wst.login(...). They run on the web view's bridge thread, not the main thread, which is
        // why the progress check and reload are posted to the view.
        mWebView.addJavascriptInterface(new Object() {
            @Deprecated
            @JavascriptInterface
            public void getJson(String json) {
            }

            @JavascriptInterface
            public void login(boolean success) {
                if (!success) {
                    onLoginFailed("登录失败，请重试");
                }
                if (!destroyed) {
                    mWebView.post(new Runnable() {
                        @Override
                        public void run() {
                            Logger.log(getLogTag(), "tree progress:" + mWebView.getProgress());
                            if (mWebView.getProgress() == 0 || mWebView.getProgress() == 100) {
                                mWebView.reload();
                            }
                        }
                    });
                }
            }
        }, "wst");
        mWebView.setOnPageFinedListens(pageListener);
        // Failures found by the web view's own login check go through the same onLoginFailed path;
        // success is left to onPageFinished.
        mWebView.setLoginListener(new SessionUtil.ResultCallback() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(int code, String msg) {
                onLoginFailed(msg);
            }
        });

        mLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login(false);
            }
        });

        mAutoLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.setAutoLogin(context, isChecked);
            }
        });

        mSavePasswdCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Prefs.setSavePassword(context, isChecked);
            }
        });
    }

    /**
     * Clears savedUserName so a failed name is never stored. It shows msg, or a generic "login
     * failed" when msg is empty, and closes the progress dialog.
     */
    protected void onLoginFailed(String msg) {
        savedUserName = null;
        if (TextUtils.isEmpty(msg)) {
            Toast.makeText(context, "登录失败", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    OnTradeListener pageListener = new OnTradeListener() {

        @Override
        public void onLoginRequired() {
        }

        @Override
        public void onLoadFailed() {
            // A failed page load sends the web view to the sign-out URL.
            mWebView.loadUrl(NetworkHelper.signoutUrl);
        }

        @Override
        public void onPageFinished(String url) {
            // any page other than the sign-in or blank page means the login went through
            if (NetworkHelper.signinUrl.equalsIgnoreCase(url) || NetworkHelper.blankUrl.equals(url)) {
                return;
            }

            // Reaching here means a page other than sign-in or blank has finished loading, so the
            // attempt is treated as successful.
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            if (!TextUtils.isEmpty(savedUserName)) {
                saveUserName(savedUserName);
                savedUserName = null;
            }
            Toast.makeText(context, "登录成功", Toast.LENGTH_SHORT).show();
            Logger.log("TAG", "tree 登陆成功: " + url);
            // Copies the web view's session cookie into Prefs before marking the session logged in
            // and notifying lifecycle listeners.
            Prefs.setSession(context, CookieStore.getInstance(context).getSessionValue());
            SessionUtil.setLoggedIn(context, true);
            LifecycleDispatcher.getInstance().dispatchStart();

            finish();
        }

    };

    /**
     * Uses its own "user_cache" file, separate from Prefs. commit() writes synchronously;
     * loadUserName reads the same "uname" key and returns "" when nothing was saved.
     */
    void saveUserName(String username) {
        SharedPreferences prefs = getSharedPreferences("user_cache", Context.MODE_PRIVATE);
        prefs.edit().putString("uname", username).commit();
    }

    String loadUserName() {
        SharedPreferences prefs = getSharedPreferences("user_cache", Context.MODE_PRIVATE);
        return prefs.getString("uname", "");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Read before binding; onPostCreate later puts this value in the name field.
        savedUserName = loadUserName();
        ButterKnife.bind(this);
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // The blank URL is ignored by onPageFinished, so this last load cannot be taken as a
            // successful login before the view is released and removed.
            mWebView.loadUrl(NetworkHelper.blankUrl);
            mWebView.release();
            if (mRootView != null) {
                mRootView.removeView(mWebView);
            }
        }
        super.onDestroy();
        destroyed = true;
        // Drops a pending delayed login script so it cannot run against the released web view.
        handler.removeMessages(1);
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        boolean auto = false;
        // Set before super.onPostCreate, where BaseActivity copies the title into the bar.
        setTitle("登录");
        super.onPostCreate(savedInstanceState);
        mWebView.loadUrl(NetworkHelper.signinUrl);
        mWebView.tag = getLogTag();

        mUserNameEdit.setText(savedUserName);
        mAutoLoginCheckBox.setChecked(Prefs.isAutoLogin(context));
        mSavePasswdCheckBox.setChecked(Prefs.isSavePassword(context));

        // The cached pair is only used when "save password" is on. A value that decrypts without
        // "|" is treated as invalid and cleared.
        if (mSavePasswdCheckBox.isChecked()) {
            String temp = Prefs.getCachedValue(context);
            if (!TextUtils.isEmpty(temp)) {
                temp = DesCipherUtil.decrypt(FormatUtils.getDeviceId(context), temp);
                if (temp.contains("|")) {
                    auto = true;
                    String[] arr = temp.split("\\|", 2);
                    if (arr != null) {
                        if (!TextUtils.isEmpty(arr[0])) {
                            mUserNameEdit.setText(arr[0]);
                        }
                        if (!TextUtils.isEmpty(arr[1])) {
                            mPasswdEdit.setText(arr[1]);
                        }
                    }

                } else {
                    Prefs.setCachedValue(context, "");
                }
            }
        }

        // An automatic login needs both the checkbox and a restored pair.
        if (mAutoLoginCheckBox.isChecked() && auto) {
            login(true);
        }

        // Listeners are attached last, so the setChecked calls above do not write the same
        // preferences back.
        setupListeners();
    }

}
