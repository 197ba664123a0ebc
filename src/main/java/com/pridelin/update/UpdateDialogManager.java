/*
 * Drives the in-app update flow for one activity. checkVersion asks UpdateVersionService to look
 * for a new version, and an inner receiver turns the service's broadcasts back into dialogs. The
 * receiver is registered in the constructor and must be undone with release. updateType is 1 for a
 * silent check and 2 for a check with a visible spinner; it is sent with each request and compared
 * with the type in every reply, so only replies to this manager's own request act on its dialogs.
 * For a forced update, cancelling finishes the activity, and the download shows a non-cancelable
 * progress dialog fed by progress broadcasts.
 */
package com.pridelin.update;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class UpdateDialogManager {
    private Context context;
    private Activity activity;
    private UpdateReceiver receiver;
    /**
     * Holds whichever of the checking dialog or the update prompt is current. Each new one
     * dismisses the previous one, and the receiver dismisses it when a reply carries no new
     * version.
     */
    AlertDialog dialog;
    private ProgressBar progressBar;
    /**
     * Shown only while a forced download runs; it is dismissed when the install broadcast arrives.
     */
    private AlertDialog installDialog;
    /**
     * Set by checkVersion and 0 until then, so no reply, which always carries type 1 or 2, can
     * match before a check has been requested.
     */
    private int updateType;

    public UpdateDialogManager(Activity activity) {
        this.activity = activity;
        this.context = activity;
        registerReceiver();
    }

    /**
     * Replaces any current dialog with the update prompt. Its message and cancelability depend on
     * info.force, and its positive button hands the info to the service for download.
     */
    private void showUpdateDialog(final VersionInfo info) {
        if (dialog != null) {
            dialog.dismiss();
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.version_update);
        if (info.force) {
            builder.setMessage(R.string.force_update_msg);
        } else {
            builder.setMessage(R.string.find_new_version);
        }

        builder.setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The service starts a download only if none is already running. It reads the info
                // and the type, and takes the force flag from the info itself.
                Intent intent = new Intent("com.pridelin_cloundcoin.down.action");
                intent.setClass(context, UpdateVersionService.class);
                intent.putExtra("_info", info);
                intent.putExtra("_type", updateType);
                intent.putExtra("_force", info.force);
                context.startService(intent);
                dialogInterface.dismiss();
                // Only forced updates follow the download in a dialog, because only forced
                // downloads broadcast progress.
                if (info.force){
                    showProgressDialog();
                }
            }
        });

        builder.setNegativeButton(R.string.update_cancel, new DialogInterface.OnClickListener(){
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                dialogInterface.dismiss();
                // Declining a forced update closes the activity instead of letting it run on the
                // old version.
                if (info.force){
                    activity.finish();
                }
            }
        });
        dialog = builder.create();
        /**
         * 强制更新不准取消
         */
        dialog.setCancelable(!info.force);
        dialog.show();

    }

    private void registerReceiver(){
        receiver = new UpdateReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.pridelin_cloundcoin.find_new_version");
        intentFilter.addAction("com.pridelin_cloundcoin_install_new_version");
        intentFilter.addAction("com.pridelin_cloundcoin.progress");
        // The permission argument means only senders holding the package's UPDATE permission reach
        // this receiver.
        context.registerReceiver(receiver, intentFilter, context.getPackageName() + ".permission.UPDATE", null);
    }

    /**
     * Returns true when read access is already granted or the platform predates runtime
     * permissions. Otherwise it starts a request with code 1 and returns false at once, before the
     * user answers.
     */
    private boolean checkStoragePermission(){
        boolean granted = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            if (activity.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                granted = true;
            }else {
                String[] perms = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
                ActivityCompat.requestPermissions(activity, perms, 1);
            }
        }else{
            granted = true;
        }
        return granted;
    }

    private void showProgressDialog(){
        if (dialog != null){
            dialog.dismiss();
        }
        View view = View.inflate(context, R.layout.update_progress_layout, null);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("正在更新");
        builder.setView(view);
        progressBar.setProgress(0);
        installDialog = builder.show();
        // Back cannot close it; it closes only on the install broadcast or in release.
        installDialog.setCancelable(false);
    }

    private class UpdateReceiver extends BroadcastReceiver{

        private void handleIntent(Intent intent){
            String action = intent.getAction();
            if (action.equals("com.pridelin_cloundcoin.find_new_version")){
                int type = intent.getIntExtra("_type", -1);
                VersionInfo info = (VersionInfo) intent.getSerializableExtra("_info");
                // A reply for another type, or one without info, means there is nothing new for
                // this check, so the checking dialog is closed.
                if (info != null && type == updateType){
                    showUpdateDialog(info);
                }else{
                    if (dialog != null ){
                        dialog.dismiss();
                    }
                }
            }else if(action.equals("com.pridelin_cloundcoin_install_new_version")){
                if (installDialog != null){
                    installDialog.dismiss();
                }
                String path = intent.getStringExtra("_path");
                int from = intent.getIntExtra("_from", -1);
                // Here _type carries the force flag, 1 or 0, while _from carries the check type.
                int force = intent.getIntExtra("_type", -1);

                if (updateType == from && !TextUtils.isEmpty(path)){
                    // Example: a silent check (from 1) with force 1 finishes the activity before
                    // launching the installer, while a user-started check (from 2) keeps the
                    // activity open.
                    boolean shouldFinish = (from == 1) && (force == 1);
                    if (shouldFinish){
                        activity.finish();
                    }
                    UpdateNotifier.installApk(activity, path);
                }

            }else if(action.equals("com.pridelin_cloundcoin.progress")){
                int progress = intent.getIntExtra("_pro", 0);
                int type = intent.getIntExtra("_type", -1);
                // progressBar stays null until a progress dialog has been shown, so any progress
                // that arrives earlier is dropped.
                if (updateType == type && progressBar != null){
                    progressBar.setProgress(progress);
                }
            }
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null){
                handleIntent(intent);
            }
        }


    }

    private void showCheckingDialog(){
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        View checkingView = View.inflate(context, R.layout.progress_dialog_layout, null);
        TextView txt = (TextView) checkingView.findViewById(R.id.progress_txt);
        txt.setText(R.string.is_checking_version);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(checkingView);
        dialog = builder.show();
    }

    /**
     * Pairs with the registration in the constructor. Call it once, when the activity goes away.
     */
    public void release(){
        if (receiver != null){
            context.unregisterReceiver(receiver);
        }
        if (dialog != null && dialog.isShowing()){
            dialog.dismiss();
        }
        if (installDialog != null && installDialog.isShowing()){
            installDialog.dismiss();
        }
    }

    public void checkVersion(boolean showProgress){
        // The permission answer is not awaited; the check is sent either way.
        checkStoragePermission();
        //检查app更新
        updateType = showProgress ? 2 : 1;
        Intent intent = new Intent("com_pridelin_cloundcoin_check_app_version_action");
        intent.setClass(activity, UpdateVersionService.class);
        intent.putExtra("_type", updateType);
        activity.startService(intent);
        // The spinner is closed by the find_new_version reply, which the service sends only when
        // Wi-Fi is available.
        if (showProgress){
            showCheckingDialog();
        }
    }
}
