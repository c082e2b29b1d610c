/*
 * Drives the settings screen's update check against UserCareServer under Robolectric and checks
 * the outcome. An offered update is enqueued with the DownloadManager, the test fetches its file
 * and sends its completion broadcast, and then exactly one package-installer intent must start. A
 * failed download must be removed with nothing installed. A high enough installed version gets the
 * latest-version toast, and no network gets the no-network toast. The app passes the download id
 * to the tests through the "downloadID" preference.
 */
package com.ralsadex.usercare.ui.fragment.settings;

import static com.ralsadex.usercare.ui.fragment.settings.SettingsTest.await;
import static com.ralsadex.usercare.ui.fragment.settings.SettingsTest.find;
import static com.ralsadex.usercare.ui.fragment.settings.SettingsTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;

import com.ralsadex.framework.util.PrefsUtils;
import com.ralsadex.usercare.app.MyApplication;
import com.ralsadex.usercare.bb.R;
import com.ralsadex.usercare.standin.UserCareServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The update check from the settings screen and the install of the downloaded update,
 * the download done as the DownloadManager does it: from the stand-in's address to the file asked
 * for, then its completion broadcast.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

    private Application app;
    private DownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        // Started before each test so the update check and the file fetch have a server to reach.
        UserCareServer.start();
        app = MyApplication.getInstance();
        downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    /**
     * Returns the view with this text in the most recent dialog, or null when no dialog has been
     * shown, so await can poll until the update dialog appears.
     */
    private static View dialogText(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog == null ? null : find(dialog.getWindow().getDecorView(), text);
    }

    /** The installer intents the app started since the last call. */
    private int installersStarted() {
        int n = 0;
        // getNextStartedActivity removes each intent it returns, so every call empties the queue
        // and counts only intents started since the previous call; other intents are dropped too.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(next.getAction())
                    && "application/vnd.android.package-archive".equals(next.getType())) {
                n++;
            }
        }
        return n;
    }

    /**
     * Sends the broadcast DownloadManager sends when download id finishes, limited to this package
     * so only the app's receiver gets it.
     */
    private void completed(long id) {
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id).setPackage(app.getPackageName()));
    }

    @Test
    public void theOfferedUpdateIsDownloadedAndItsInstallerStartsOnce() throws Exception {
        Activity settings = SettingsTest.openSettings(app);
        touch(settings.findViewById(R.id.setting_update_ll));
        await(() -> dialogText("Update") != null);
        assertNotNull(dialogText("Current version: 1.0"));
        touch(dialogText("Update"));

        // A missing preference gives -1, and getRequest then finds no request.
        long id = PrefsUtils.loadPrefLong(app, "downloadID", -1);
        DownloadManager.Request request = shadowOf(downloads).getRequest(id);
        assertEquals("http://api.usercare.example:8000/usercare/files/UserCare_1.1.apk",
                shadowOf(request).getUri().toString());
        File apk = new File(shadowOf(request).getDestination().getPath());
        assertEquals(new File(app.getExternalFilesDir(null), "UserCare/app/UserCare_1.1.apk"), apk);
        // The shadow DownloadManager downloads nothing, so the test copies the served file to the
        // requested destination itself, creating the directory first, giving the installer a real
        // file.
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, apk.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // Drains intents started while opening settings so that only those after the broadcast are
        // counted.
        installersStarted();

        completed(id);
        int[] started = new int[1];
        // Each poll empties the queue, so the counts are summed across polls; after the pause, a
        // last drain catches a late second start, e.g. 1 from polling plus 0 after gives 1.
        await(() -> (started[0] += installersStarted()) > 0);
        Thread.sleep(200);
        assertEquals(1, started[0] + installersStarted());
    }

    @Test
    public void aFailedDownloadIsRemovedAndNothingInstalled() throws Exception {
        // Enqueued directly, without the settings screen, then marked failed and its id saved
        // where the app looks for it.
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse("http://api.usercare.example:8000/usercare/files/UserCare_1.1.apk"));
        long id = downloads.enqueue(request);
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        PrefsUtils.savePrefLong(app, "downloadID", id);
        installersStarted();

        completed(id);
        // Runs the receiver's main-thread work so the removal has happened before the request is
        // looked up.
        ShadowLooper.idleMainLooper();
        assertNull(shadowOf(downloads).getRequest(id));
        Thread.sleep(200);
        assertEquals(0, installersStarted());
    }

    @Test
    public void theServersVersionWhenInstalledSaysItIsTheLatest() throws Exception {
        // With installed versionCode 2 the check must answer with a toast instead of the first
        // test's update dialog.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 2;
        Activity settings = SettingsTest.openSettings(app);
        touch(settings.findViewById(R.id.setting_update_ll));
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("You have the latest version.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLatestVersionSaysSoAndOfflineTheCheckSaysThereIsNoNetwork() throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 3;
        Activity settings = SettingsTest.openSettings(app);
        touch(settings.findViewById(R.id.setting_update_ll));
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals("You have the latest version.", ShadowToast.getTextOfLatestToast());

        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((SettingMainFragment) settings.getFragmentManager().findFragmentById(R.id.fragmentContainer)).lastClickTime = 0;
        touch(settings.findViewById(R.id.setting_update_ll));
        // The first check's toast is still the latest, so the wait is for a second toast.
        await(() -> ShadowToast.shownToastCount() > 1);
        assertEquals(app.getString(R.string.nonenetwork), ShadowToast.getTextOfLatestToast());
    }
}
