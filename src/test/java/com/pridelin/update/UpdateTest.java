package com.pridelin.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PermissionInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;

import com.brilazo.cloudcoin.R;
import com.brilazo.cloundcoin.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import standin.StandInExchange;
import standin.StartApp;

/**
 * The update check, download and install, against the stand-in's update server. Robolectric
 * records started services without running them: runStartedService does Android's part.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    /**
     * The id is the hash of this url string; the lookup in assertInstalls finds the install
     * notification only if it was posted under the same id.
     */
    private static final int NOTIFICATION_ID = "http://updates.example/appinfo/update/cloudcoin.json".hashCode();
    private static final String UPDATE_PERMISSION = "com.brilazo.cloudcoin.permission.UPDATE";

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInExchange exchange;

    /**
     * The device: on Wi-Fi, the storage permission granted, and one shared storage folder for the
     * whole run, as a device has (UpdateNotifier.baseDir is read once, while Robolectric makes a
     * new one for each test).
     */
    @Before
    public void device() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are the detailed state, the type, subtype 0, available and the state; both
        // the per-type map and the active network are set, so either way of asking sees a
        // connected Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, UPDATE_PERMISSION);
        // The relative folder is made absolute against the working directory, so every test in the
        // run resolves it to the same place.
        ShadowEnvironment.setExternalStorageDirectory(Paths.get("target/sdcard").toAbsolutePath());
    }

    @After
    public void stop() {
        if (exchange != null) {
            exchange.stop();
        }
    }

    /** The stand-in with the offered app line of its state replaced. */
    private static StandInExchange standInOffering(String app) throws Exception {
        Path state = Files.createTempFile("exchange", ".txt");
        // The file is deleted when the JVM exits, not at the end of the test.
        state.toFile().deleteOnExit();
        // With (?m), ^ and $ match at each line, so every line that starts with "app " is replaced
        // whole, for example by "app 1.1 true 4096". If no line matches, the state is written
        // unchanged.
        Files.write(state, Files.readString(Paths.get("stubs/server/exchange.txt"))
                .replaceAll("(?m)^app .*$", app).getBytes());
        return StandInExchange.start(state);
    }

    private MainActivity startApp() {
        StartApp.registerBackgroundService();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Android's part: runs the real UpdateVersionService with the next intent the app started it with. */
    private UpdateVersionService runStartedService() {
        Intent intent = shadowOf(app).getNextStartedService();
        // Each call takes intents off the started-service queue and skips those for other
        // components; the first call gets the check's intent and a later call gets the download's.
        while (!intent.getComponent().getClassName().equals(UpdateVersionService.class.getName())) {
            intent = shadowOf(app).getNextStartedService();
        }
        // The service is created and sent one start command (flags 0, startId 1) on the test
        // thread.
        return Robolectric.buildService(UpdateVersionService.class, intent).create().startCommand(0, 1).get();
    }

    private AlertDialog updateDialogAfterCheck() {
        runStartedService();
        // The dialog must exist and be showing; idleUntil advances the looper clock while waiting
        // up to 10 s of real time.
        assertTrue(StartApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing(), 10000));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The install request and the install notification name the downloaded package by a FileProvider uri. */
    private void assertInstalls(Intent install, byte[] packageBytes) throws Exception {
        Uri uri = install.getData();
        assertEquals("content", uri.getScheme());
        assertEquals("com.brilazo.cloudcoin.provider", uri.getAuthority());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file name is the uri's last path segment, looked up in the app's update folder on
        // the shared storage set in device().
        File downloaded = new File(Environment.getExternalStorageDirectory(), "pridelin/cloundcoin/update/" + uri.getLastPathSegment());
        // Comparing with the provider's own uri for that file proves the uri names exactly that
        // file through the provider's paths.
        assertEquals(FileProvider.getUriForFile(app, "com.brilazo.cloudcoin.provider", downloaded), uri);
        assertArrayEquals(packageBytes, Files.readAllBytes(downloaded.toPath()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification done = shadowOf(nm).getNotification(NOTIFICATION_ID);
        assertEquals(app.getString(R.string.update_notification_install_content), done.extras.getString(Notification.EXTRA_TEXT));
        // The notification's tap intent carries the same package uri as the install request.
        assertEquals(uri, shadowOf(done.contentIntent).getSavedIntent().getData());
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        exchange = StandInExchange.start();
        MainActivity activity = startApp();

        AlertDialog dialog = updateDialogAfterCheck();
        // texts walks the decor view in layout order, so the list is the title, the message and
        // then the two buttons.
        assertEquals(Arrays.asList(app.getString(R.string.version_update), app.getString(R.string.find_new_version),
                app.getString(R.string.update_cancel), app.getString(R.string.update_now)),
                StartApp.texts(dialog.getWindow().getDecorView()));

        // The positive button is the update-now button; the idle runs the click's posted work,
        // which starts the service again for the download.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        UpdateVersionService service = runStartedService();
        assertTrue(StartApp.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10000));
        assertInstalls(shadowOf(activity).getNextStartedActivityForResult().intent, exchange.packageBytes());

        // The progress notification shown while it downloaded opens the app.
        Notification progress = service.notificationBuilder.build();
        assertEquals(100, progress.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals(MainActivity.class.getName(),
                shadowOf(progress.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void nothingNewerIsSilentAtStartAndToldOnRequest() throws Exception {
        exchange = standInOffering("app 1.0 false 65536");
        MainActivity activity = startApp();
        runStartedService();
        // With nothing newer on offer, the check still sends this broadcast, so the test waits for
        // it; the idle after it lets the receiver's work run before asserting that nothing was
        // shown.
        assertTrue(StartApp.idleUntil(() -> shadowOf(app).getBroadcastIntents().stream()
                .anyMatch(i -> i.getAction().equals("com.pridelin_cloundcoin.find_new_version")), 10000));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowToast.getLatestToast());

        // What the account tab's check-update row does.
        activity.setUpdateCheck(true);
        Dialog checking = ShadowDialog.getLatestDialog();
        assertTrue(StartApp.texts(checking.getWindow().getDecorView()).contains(app.getString(R.string.is_checking_version)));
        // This request starts the service a second time, and runStartedService takes that newer
        // intent off the queue.
        runStartedService();
        assertTrue(StartApp.idleUntil(() -> !checking.isShowing() && ShadowToast.getLatestToast() != null, 10000));
        assertEquals(app.getString(R.string.newest_version), ShadowToast.getTextOfLatestToast());
    }

    /** A forced update of a package that arrives in one read, so the download loop itself reaches 100 %. */
    @Test
    public void forcedUpdateKeepsTheProgressDialogAndLeavesTheAppForTheInstall() throws Exception {
        exchange = standInOffering("app 1.1 true 4096");
        MainActivity activity = startApp();

        AlertDialog dialog = updateDialogAfterCheck();
        assertTrue(StartApp.texts(dialog.getWindow().getDecorView()).contains(app.getString(R.string.force_update_msg)));
        // A forced offer cannot be dismissed; it only stays open until the button is used.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        assertFalse(shadowOf(progress).isCancelable());

        runStartedService();
        assertTrue(StartApp.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10000));
        // Once the install request is made, the progress dialog is closed and the activity
        // finishes, leaving the screen to the installer.
        assertFalse(progress.isShowing());
        assertTrue(activity.isFinishing());
        assertInstalls(shadowOf(activity).getNextStartedActivityForResult().intent, exchange.packageBytes());
    }

    /** The update broadcasts (new version, install, progress) are heard only from apps signed like this one. */
    @Test
    public void updateReceiverHearsOnlyThisAppsSigner() throws Exception {
        exchange = StandInExchange.start();
        startApp();
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE,
                app.getPackageManager().getPermissionInfo(UPDATE_PERMISSION, 0).protectionLevel & PermissionInfo.PROTECTION_MASK_BASE);
        ShadowApplication.Wrapper receiver = shadowOf(app).getRegisteredReceivers().stream()
                .filter(w -> w.intentFilter.hasAction("com.pridelin_cloundcoin_install_new_version")).findFirst().get();
        // A receiver registered with a broadcast permission hears only senders that hold that
        // permission.
        assertEquals(UPDATE_PERMISSION, receiver.broadcastPermission);
    }

    /** Installed 1.9, offered 1.10: the update is offered. */
    @Test
    public void versionPartsCompareAsNumbers() throws Exception {
        // As strings, "1.10" sorts before "1.9", which would mean no update; compared part by part
        // as numbers, 10 is greater than 9, so the update must be offered.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        exchange = standInOffering("app 1.10 false 65536");
        startApp();
        assertTrue(StartApp.texts(updateDialogAfterCheck().getWindow().getDecorView()).contains(app.getString(R.string.find_new_version)));
    }

    /** Checks, takes the offered update and asserts that the package is offered for install. */
    private void assertUpdateInstalls() throws Exception {
        MainActivity activity = startApp();
        updateDialogAfterCheck().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        runStartedService();
        assertTrue(StartApp.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null, 10000));
        assertInstalls(shadowOf(activity).getNextStartedActivityForResult().intent, exchange.packageBytes());
    }

    /** The update server answers only over https: the check and the download (named by an http url) go to it over https. */
    @Test
    public void checkAndDownloadGoOverHttps() throws Exception {
        exchange = standInOffering("app 1.1 false 65536 https");
        assertUpdateInstalls();
    }

    /** A package sent in chunked transfer has no length ahead: it is whole when the stream ends. */
    @Test
    public void packageOfUnknownLengthIsDownloadedAndInstalled() throws Exception {
        exchange = standInOffering("app 1.1 false 65536 chunked");
        assertUpdateInstalls();
    }
}
