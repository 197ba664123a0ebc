/*
 * Static helpers that build and post the download notifications, launch the package installer and
 * test for Wi-Fi; UpdateVersionService and UpdateDialogManager call them. Every notification is
 * posted under one id, the hash of a fixed update URL string, so the progress notification and the
 * later success or failure notification replace one another instead of stacking. Downloads are
 * saved under baseDir. On Android N and later, APK files are handed to the installer as
 * FileProvider content URIs whose authority is the package name plus ".provider".
 */
package com.pridelin.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import java.io.File;

class UpdateNotifier {
    /**
     * Root folder on shared external storage; startDownload writes APKs into its update subfolder.
     */
    public static final String baseDir = Environment.getExternalStorageDirectory() + "/pridelin/cloundcoin/";

    /**
     * Base builder for the progress notification: titled, timestamped and tappable, and neither
     * ongoing nor auto-cancelled, so it stays until the same id is replaced.
     */
    static android.support.v4.app.NotificationCompat.Builder createNotificationBuilder(Context context, int iconId, Bitmap bmap, PendingIntent intent){
        android.support.v4.app.NotificationCompat.Builder builder = new android.support.v4.app.NotificationCompat.Builder(context)
                .setContentTitle(context.getResources().getText(R.string.update_notification_progress_title))
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(iconId)
                .setContentIntent(intent)
                .setTicker(null)
                .setAutoCancel(false)
                .setOngoing(false);
        // Only below Lollipop is a large icon set, decoded from the system download drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.stat_sys_download));
        }
        return builder;
    }

    /**
     * 下载成功时提示安装, 失败时提示重新下载
     */
    public static void showDownloadResult(Context context, int resultCode, String pathOrUrl){
        // A resultCode of 0 means success, with pathOrUrl as the APK path. Any other code means
        // failure, with pathOrUrl as the download URL to retry.
        NotificationManager nManager
                = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
        // Below Lollipop the old progress notification is cancelled first; on newer releases the
        // notify call with the same id replaces it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            nManager.cancel("http://updates.example/appinfo/update/cloudcoin.json".hashCode());
        }

        android.support.v4.app.NotificationCompat.Builder nBuilder = new android.support.v4.app.NotificationCompat.Builder(context);
        // Only -1, the code failures use, keeps the notification after a tap, so the retry entry
        // stays; the success notification is auto-cancelled.
        if (resultCode == -1){
            nBuilder.setAutoCancel(false);
        } else {
            nBuilder.setAutoCancel(true);
        }
        nBuilder
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS);
        PendingIntent pendingIntent;

        String targetAppName = context.getResources().getString(R.string.target_app_name);

        String content;
        if (resultCode == 0) {
            nBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            /**
             * 下载成功内容直接提示用户安装
             */
            content = context.getResources().getString(R.string.update_notification_install_content);
            File apkFile = new File(pathOrUrl);
            Uri apkUri = Uri.fromFile(apkFile);
            Intent install = new Intent(Intent.ACTION_VIEW);
            // From N on, handing a file URI to another app throws, so a FileProvider content URI
            // with a read grant is used instead.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                apkUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", apkFile);
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            // Request code 0 with FLAG_UPDATE_CURRENT replaces the extras of an earlier matching
            // pending intent, so the notification points at the latest APK.
            pendingIntent = PendingIntent.getActivity(context, 0, install, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            nBuilder.setSmallIcon(android.R.drawable.stat_sys_download_done);
            // Tapping the failure notification starts the service with the redown action, which
            // restarts the download as type 1 with only the URL set.
            Intent intent = new Intent(context, UpdateVersionService.class);
            intent.setAction("com_pridelin_cloundcoin.redown.action");
            intent.putExtra("target", "re_download");
            intent.putExtra("_url", pathOrUrl);

            content = context.getResources().getString(R.string.update_notification_down_faild_content);
            pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }

        nBuilder.setContentTitle(targetAppName);
        nBuilder.setContentText(content);
        nBuilder.setContentIntent(pendingIntent);
        // The same id as the progress notification, so this result replaces it.
        nManager.notify("http://updates.example/appinfo/update/cloudcoin.json".hashCode(), nBuilder.build());
    }

    /**
     * Repaints the progress notification with a value from 0 to 100; for example, progress 37
     * fills 37 of a 100-step bar. Below Honeycomb a custom RemoteViews layout is assigned straight
     * to contentView; newer releases use the builder's own progress bar.
     */
    public static void updateProgressNotification(Context context, android.support.v4.app.NotificationCompat.Builder builder, int progress){
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.notify_remote);
        remoteViews.setImageViewResource(R.id.custom_progress_icon, android.R.drawable.stat_sys_download);
        remoteViews.setTextViewText(R.id.tv_custom_progress_title,
                context.getResources().getText(R.string.update_notification_progress_title));

        // From KitKat Watch on, the small icon is reset to the download drawable on every update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            builder.setSmallIcon(android.R.drawable.stat_sys_download);
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            remoteViews.setViewVisibility(R.id.tv_custom_progress_status,
                    View.GONE);
            remoteViews.setProgressBar(R.id.custom_progressbar, 100,
                    progress, false);
            remoteViews.setViewVisibility(R.id.custom_progressbar,
                    View.VISIBLE);
            builder.setContent(remoteViews);
            Notification notification = builder.build();
            notification.contentView = remoteViews;

            NotificationManager notificationManager
                    = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
            notificationManager.notify("http://updates.example/appinfo/update/cloudcoin.json".hashCode(), notification);
        } else {
            /**
             * big icon
             */
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), android.R.drawable.stat_sys_download));
            }
            // Determinate bar with a maximum of 100. The service passes the same builder every
            // time, so the other settings carry over between updates.
            builder.setProgress(100, progress, false);

            NotificationManager notificationManager
                       = (NotificationManager) context.getSystemService(Activity.NOTIFICATION_SERVICE);
            notificationManager.notify("http://updates.example/appinfo/update/cloudcoin.json".hashCode(), builder.build());
        }
    }

    /**
     * Tries three launches in order: the explicit system installer activity, then the implicit
     * VIEW intent for a result, then a plain startActivity. Any exception moves on to the next
     * step, including a ClassCastException when context is not an Activity or a missing installer
     * activity; a failure in the last step is not caught.
     */
    public static void installApk(Context context, String filePath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri apkUri = Uri.fromFile(new File(filePath));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            apkUri = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", new File(filePath));
        }
        intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // NEW_TASK lets the final startActivity work from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Intent installerIntent = new Intent();
        // The explicit installer intent gets the same URI and read grant as the fallback, but no
        // NEW_TASK flag.
        installerIntent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");
        installerIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
        installerIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            ((Activity)context).startActivityForResult(installerIntent, 100);
        } catch (Exception e) {
            try {
                ((Activity)context).startActivityForResult(intent, 100);
            } catch (Exception e1) {
                context.startActivity(intent);
            }

        }
    }

    /**
     * Returns false for a null context or when there is no Wi-Fi network info. isAvailable reports
     * whether Wi-Fi could be used, not whether it is connected. checkAppVersion proceeds only when
     * this returns true.
     */
    public static boolean isWifiAvailable(Context context) {
        if (context != null) {

            ConnectivityManager cm =
                    (ConnectivityManager) context.getSystemService(
                            Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info == null) {
                return false;
            } else {
                        return info.isAvailable();
            }
        }

        return false;
    }


    /**
     * Builds the builder for the progress notification. A tap opens the main activity, looked up
     * by class name; if that class is absent, the pending intent names UpdateVersionService
     * instead. The service keeps the returned builder for all later progress updates.
     */
    public static android.support.v4.app.NotificationCompat.Builder createDownloadNotification(Context context) {
        Intent intent = null;
        try {
            Class<?> c = Class.forName("com.brilazo.cloundcoin.MainActivity");
            intent = new Intent(context, c);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e("TAG", "tree 出错了>>>>>>>>>>");
            intent = new Intent(context, UpdateVersionService.class);
        }

        PendingIntent pendingIntent;
        // Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent across downloads.
        pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        android.support.v4.app.NotificationCompat.Builder builder;

        // Below Honeycomb a plain auto-cancel builder is made; otherwise createNotificationBuilder
        // adds the title and the content intent.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            builder = createDownloadManagerNotification(context);
            builder = new android.support.v4.app.NotificationCompat.Builder(context);
            builder.setWhen(System.currentTimeMillis())
                    .setContentIntent(pendingIntent)
                    .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                    .setOngoing(false)
                    .setAutoCancel(true)
                    .setSmallIcon(android.R.drawable.stat_sys_download);
        } else {
            Bitmap bitmap = BitmapFactory.decodeResource(
                    context.getResources(), android.R.drawable.stat_sys_download);

            builder = createNotificationBuilder(context,
                    android.R.drawable.stat_sys_download, bitmap, pendingIntent);
        }


        return builder;
    }

    /**
     * Same pattern as createDownloadNotification, but with a different activity name and the
     * intent tagged with target down_manager.
     */
    public static android.support.v4.app.NotificationCompat.Builder createDownloadManagerNotification(Context context) {

        Intent intent = null;
        try {
            Class<?> c = Class.forName("com.brilazo.liantu.MainActivity");
            intent = new Intent(context, c);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            Log.e("TAG", "tree 出错了>>>>>>>>>>");
            intent = new Intent(context, UpdateVersionService.class);
        }

        intent.putExtra("target", "down_manager");
        PendingIntent pendingIntent;
        // Request code 1 keeps this pending intent apart from the request code 0 ones. Flags of 0
        // return an existing matching pending intent unchanged, keeping its first extras.
        pendingIntent = PendingIntent.getActivity(context, 1, intent, 0);

        android.support.v4.app.NotificationCompat.Builder builder;

        builder = new android.support.v4.app.NotificationCompat.Builder(context);
        builder.setWhen(System.currentTimeMillis())
                .setContentIntent(pendingIntent)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setOngoing(false)
                .setAutoCancel(true)
                .setSmallIcon(android.R.drawable.stat_sys_download);

        return builder;
    }


}
