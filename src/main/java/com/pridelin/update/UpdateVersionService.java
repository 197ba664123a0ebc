/*
 * Background service that checks the published version, downloads the APK and reports back through
 * notifications and broadcasts. onStartCommand dispatches on the intent action: a check runs in an
 * AsyncTask and broadcasts find_new_version, and a download runs on its own thread through
 * downloadFile. Worker threads never touch the UI. They post messages to handler, which runs on
 * the main thread and calls UpdateNotifier or sends the install broadcast that UpdateDialogManager
 * listens for. The type number from the requesting manager travels through every step, so each
 * reply can be matched to its request.
 */
package com.pridelin.update;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.cert.X509Certificate;
import java.util.concurrent.Executors;

import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateVersionService extends Service {
    public static String TAG = UpdateVersionService.class.getSimpleName();
    private static TrustManager trustAllManager = new X509TrustManager() {
        public void checkClientTrusted(X509Certificate[] cert, String s) {
            Log.e("TAG", "tree checkClientTrusted authType:" + s);
        }
        public void checkServerTrusted(X509Certificate[] cert, String s) {
            Log.e("TAG", "treec heckServerTrusted  authType:" + s);
        }
        public X509Certificate[] getAcceptedIssuers() {
            Log.e("TAG", "tree getAcceptedIssuers");
            return null;
        }
    };
    /**
     * Applied separately to connecting and to each read, for both the version fetch and the
     * download.
     */
    private static int timeoutMs = 5000;
    private Context context;
    /**
     * The four what-codes handled by handler: progress, download finished, download failed and
     * already newest.
     */
    private final int msgProgress = 273;
    private final int msgInstall = 274;
    private final int msgDownloadFailed = 275;
    private final int msgNewest = 276;
    /**
     * Created when the service is instantiated on the main thread, so it binds to the main looper
     * and all its cases run there.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case msgProgress:
                    int progress = msg.arg1;
                    // The builder is made on the first progress message and reused for the life of
                    // the service, so later downloads update the same notification.
                    if (notificationBuilder == null){
                        notificationBuilder = UpdateNotifier.createDownloadNotification(context);
                    }
                    UpdateNotifier.updateProgressNotification(context, notificationBuilder, progress);
                    break;
                case msgInstall:
                    String path = (String) msg.obj;
                    // arg1 is the check type and arg2 the force flag, both set by
                    // sendUpdateMessage; they go out as _from and _type.
                    int from = msg.arg1;
                    int force = msg.arg2;


                    /**
                     * 下载完成后通知显示
                     */
                    UpdateNotifier.showDownloadResult(context, 0, path);

                    // The install broadcast goes out whether or not a manager is listening; the
                    // notification posted just above still offers installation.
                    Intent intent = new Intent("com.pridelin_cloundcoin_install_new_version");
                    intent.putExtra("_path", path);
                    intent.putExtra("_from", from);
                    intent.putExtra("_type", force);
                    context.sendBroadcast(intent);


                    break;
                case msgDownloadFailed:
                    String url = (String)msg.obj;
                    UpdateNotifier.showDownloadResult(context, -1, url);
                    break;
                case msgNewest:
                    Toast.makeText(context, R.string.newest_version, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };
    android.support.v4.app.NotificationCompat.Builder notificationBuilder;
    private boolean downloading = false;
    private String dataPath = Environment.getDataDirectory().getAbsolutePath() + "/data/";

    public UpdateVersionService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // handler and the UpdateNotifier calls all use this context, so it must be set before any
        // message is handled.
        context = getBaseContext();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getAction() != null) {
            String action = intent.getAction();
            if (action.equals("com_pridelin_cloundcoin_check_databases_and_action")) {
                startCheckTask(false, -1);
            } else if (action.equals("com_pridelin_cloundcoin_check_app_version_action")) {
                /**
                 * 更新
                 */
                int type = intent.getIntExtra("_type", 1);
                // The type defaults to 1, the silent check, when the extra is missing. Passing
                // true for check makes doInBackground call checkAppVersion.
                CheckVersionTask checkVersionTask = new CheckVersionTask(true, type);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    // A fresh single-thread executor per request keeps the check from waiting
                    // behind other AsyncTasks.
                    checkVersionTask.executeOnExecutor(Executors.newFixedThreadPool(1));
                } else {
                    checkVersionTask.execute();
                }
            } else if (action.equals("com.pridelin_cloundcoin.down.action")) {
                /**
                 * 下载
                 */
                VersionInfo info = (VersionInfo) intent.getSerializableExtra("_info");
                int type = intent.getIntExtra("_type", 1);
                if (info != null) {
                    // A download request that arrives while one is running is ignored; the
                    // download thread itself sets and clears the flag.
                    if (!downloading)
                        startDownload(info, type);
                }
            } else if (action.equals("com_pridelin_cloundcoin.redown.action")) {
                /**
                 * re down
                 */
                String url = intent.getStringExtra("_url");
                if (!TextUtils.isEmpty(url)) {
                    // A retry carries only the URL, so it runs as type 1 with a new VersionInfo's
                    // other fields.
                    VersionInfo info = new VersionInfo();
                    info.url = url;
                    startDownload(info, 1);
                }
            }

        }
        // After the process is killed, the service is not restarted unless new start intents are
        // pending.
        return Service.START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is start-only; binding returns no interface.
        return null;
    }

    //从url获得版本信息
    public VersionInfo getVersionInfo(String url) {
        Log.i(TAG, "getVersion url: " + url);

        // Stays null for an empty URL, a failed connection or JSON that does not parse.
        VersionInfo info = null;
        if (!TextUtils.isEmpty(url)) {
            InputStream inputStream = openUrlStream(url);
            if (inputStream != null) {
                try {
                    info = VersionInfo.fromJson(new JSONObject(VersionInfo.streamToString(inputStream)));
                } catch (IOException | JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        return info;
    }

    //检查是否有新版本, 并广播检查结果
    public void checkAppVersion(int type) {
        // Without Wi-Fi no reply is broadcast at all, so a manager's checking dialog stays open.
        if (UpdateNotifier.isWifiAvailable(context)) {
            VersionInfo info = getVersionInfo("https://updates.example/appinfo/update/cloudcoin.json");
            if (info != null) {
                // Fallback used when the installed version cannot be read.
                String versionName = "1.0";
                PackageInfo packageInfo;
                try {
                    packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                    versionName = packageInfo.versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
                Log.e("TAG", "tree version:" + info.version +  " v:" + versionName);

                // A positive compareVersions result sends the info, which the manager turns into
                // the update prompt. Every other outcome sends the same action without info, which
                // closes the manager's dialog.
                if (VersionInfo.compareVersions(info.version, versionName) > 0) {
                    Intent intent = new Intent("com.pridelin_cloundcoin.find_new_version");
                    intent.putExtra("_type", type);
                    intent.putExtra("_info", info);
                    context.sendBroadcast(intent);
                } else {
                    Intent intent = new Intent("com.pridelin_cloundcoin.find_new_version");
                    intent.putExtra("_type", type);
                    context.sendBroadcast(intent);
                    // Only non-silent checks (type 2) tell the user that the app is current,
                    // through a toast posted to the main thread.
                    if (type != 1) {
                        handler.sendEmptyMessage(msgNewest);
                    }
                }
            } else {
                Intent intent = new Intent("com.pridelin_cloundcoin.find_new_version");
                intent.putExtra("_type", type);
                context.sendBroadcast(intent);
            }
        }
    }

    /**
     * Example: mid-download calls pass an empty path, so even a progress of 100 stays a progress
     * message. The final call passes 100 and the real path and becomes msgInstall, with arg1 set
     * to the type and arg2 to 1 if forced or 0 if not.
     */
    public void sendUpdateMessage(int progress, String path, boolean force, int type) {
        Message msg = new Message();
        if (progress < 100 || path.isEmpty()) {
            msg.arg1 = progress;
            msg.what = msgProgress;
        } else {
            msg.what = msgInstall;
            msg.arg2 = force ? 1 : 0;
            msg.arg1 = type;
            msg.obj = path;
        }
        handler.sendMessage(msg);
    }

    /**
     * Runs downloadFile on a new thread, saving to baseDir's update folder under the URL's hash
     * plus .apk. The same URL always maps to the same file, and a leftover copy is deleted first.
     */
    public void startDownload(final VersionInfo info, final int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloading = true;
                String path = UpdateNotifier.baseDir + "update/" + info.url.hashCode() + ".apk";
                File file = new File(path);
                file.getParentFile().mkdirs();
                if (file.exists()) { // 删除旧文件
                    file.delete();
                }
                // Both notification flags are true here, so progress, success and size mismatch
                // are all reported.
                downloadFile(info.url, path, true, true, info.force, type);
                downloading = false;
            }
        }).start();
    }

    /**
     * With check false, the task does nothing in the background.
     */
    public void startCheckTask(boolean check, int type) {
        CheckVersionTask checkVersionTask = new CheckVersionTask(check);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            checkVersionTask.executeOnExecutor(Executors.newFixedThreadPool(1));
        } else {
            checkVersionTask.execute();
        }
    }

    /**
     * Runs checkAppVersion off the main thread when shouldCheck is true. The one-argument
     * constructor sets checkType to 1.
     */
    public class CheckVersionTask extends AsyncTask<Void, Void, Void> {
        public boolean shouldCheck;
        public int checkType;

        public CheckVersionTask(boolean check) {
            shouldCheck = check;
            checkType = 1;
        }

        public CheckVersionTask(boolean check, int type) {
            shouldCheck = check;
            checkType = type;
        }

        @Override
        protected Void doInBackground(Void... va) {
            if (shouldCheck) {
                checkAppVersion(checkType);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
        }

    }

    /**
     * Synchronized on the service, so downloads run one after another. Data goes to path plus
     * _temp and is renamed to path only when the byte count matches the content length or the
     * length is unknown, so a partial file never sits at the final path. Returns false for a
     * non-200 status, a size mismatch or any exception; an exception always posts a failure
     * notice, a mismatch only when both flags are set.
     */
    public synchronized boolean downloadFile(String urlStr, String path, boolean showNotification, boolean notifyUI, boolean force, int type) {
        Log.e("TAG", "tree 开始下载：" + urlStr);
        boolean success = false;
        String tempPath = path + "_temp";

        try {
            // An http scheme is rewritten to https before connecting.
            URL url = new URL(urlStr.replaceFirst("^http://", "https://"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setInstanceFollowRedirects(true);
            /**
             * 文件大小
             */
            long fileSize = conn.getContentLength();
            // fileSize is -1 when the server sends no length; the progress and completeness checks
            // below allow for that.
            if (conn.getResponseCode() == 200) {
                InputStream is = conn.getInputStream();
                File file = new File(tempPath);
                file.getParentFile().mkdirs();
                FileOutputStream os = new FileOutputStream(file);
                int len = 0;
                byte[] buffer = new byte[10240];
                int total = 0;
                long lastUpdateUiTime = 0L;

                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                    total += len;

                    /**
                     * 更新进度, 避免太快
                     */
                    long t = System.currentTimeMillis();
                    // Progress goes out at most once per 500 ms, so a fast connection does not
                    // flood the handler and the notification.
                    if (showNotification && notifyUI && (t - lastUpdateUiTime) > 500) {
                        // Example: 2,500,000 of 10,000,000 bytes gives 25. The 100L keeps the
                        // product in long arithmetic, and an unknown size reports 0.
                        int p = fileSize > 0 ? (int)(total * 100L / fileSize) : 0;
                        sendUpdateMessage(p, "", force, type);
                        lastUpdateUiTime = t;
                        // Only forced downloads broadcast progress, which feeds the manager's
                        // blocking dialog; every download updates the notification.
                        if (force) {
                            Intent intent = new Intent("com.pridelin_cloundcoin.progress");
                            intent.putExtra("_type", type);
                            intent.putExtra("_pro", p);
                            sendBroadcast(intent);
                        }
                    }
                }
                os.close();
                is.close();

                // Example: with a content length of 10,000,000 and 9,990,000 bytes written, the
                // temp file is deleted and a failure is reported.
                if (fileSize < 0 || file.length() == fileSize) {
                    /**
                     * 重命名temp file
                     */
                    success = file.renameTo(new File(path));
                    // The install message carries the final path and is sent after the rename.
                    if (showNotification && notifyUI) {
                        sendUpdateMessage(100, path, force, type);
                    }
                } else {
                    success = false;
                    if (showNotification && notifyUI) {
                        if (file.exists()) {
                            file.delete();
                        }
                        notifyDownloadFailed(urlStr);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
            Log.e("TAG", "tree 出错了:"  + e.getMessage());
            // Unlike a size mismatch, an exception reports failure whatever the notification flags
            // are.
            notifyDownloadFailed(urlStr);
        }

        return success;
    }

    public InputStream openUrlStream(String urlString) {
        InputStream inputStream = null;
        try {
            URL url = new URL(urlString);
            // The body stream is returned without being read; getVersionInfo parses it, and an
            // IOException yields null.
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();

            conn.setConnectTimeout(timeoutMs);
            conn.setReadTimeout(timeoutMs);
            conn.setInstanceFollowRedirects(true);

            inputStream = conn.getInputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return inputStream;
    }

    /**
     * Posts to handler so the failure notification, whose tap restarts the download, is built on
     * the main thread.
     */
    private void notifyDownloadFailed(String url) {
        Message msg = new Message();
        msg.what = msgDownloadFailed;
        msg.obj = url;
        handler.sendMessage(msg);
    }

}
