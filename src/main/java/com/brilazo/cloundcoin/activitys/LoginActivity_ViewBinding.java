/*
 * Fills LoginActivity's annotated fields with the matching views from the inflated layout;
 * ButterKnife.bind calls it. Every lookup is required, so a missing id or a view of the wrong type
 * fails with an exception naming the field. unbind does nothing, so the activity keeps its view
 * references.
 */
package com.brilazo.cloundcoin.activitys;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.view.HookWebView;
import com.brilazo.cloundcoin.view.MyEditTextView;

public class LoginActivity_ViewBinding implements Unbinder {
    private LoginActivity target;

    /**
     * For an activity bind, source is the window's decor view, which holds the layout from
     * setContentView.
     */
    public LoginActivity_ViewBinding(LoginActivity target, View source) {
        this.target = target;

        target.mUserNameEdit = Utils.findRequiredViewAsType(source, R.id.et_phone, "field 'mUserNameEdit'", MyEditTextView.class);
        target.mPasswdEdit = Utils.findRequiredViewAsType(source, R.id.et_passwd, "field 'mPasswdEdit'", MyEditTextView.class);
        target.mLoginView = Utils.findRequiredView(source, R.id.tv_login, "field 'mLoginView'");
        target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", HookWebView.class);
        target.mSavePasswdCheckBox = Utils.findRequiredViewAsType(source, R.id.check_passwd, "field 'mSavePasswdCheckBox'", CheckBox.class);
        target.mAutoLoginCheckBox = Utils.findRequiredViewAsType(source, R.id.check_login, "field 'mAutoLoginCheckBox'", CheckBox.class);
        target.mRootView = Utils.findRequiredViewAsType(source, R.id.rl_root, "field 'mRootView'", ViewGroup.class);
    }

    @Override
    public void unbind() {
    }
}
