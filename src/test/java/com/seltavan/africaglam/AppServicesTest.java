/*
 * Robolectric tests of the services the app starts: stall watching, crash reporting, Firebase,
 * Helpshift, push tokens, the quit dialog, background task routing and profile asset copying. App
 * statics live on between tests, so order matters. Outcomes are read from ShadowLog messages under
 * each service's tag and from the native calls that TestApp.nativeCalls records.
 */
package com.seltavan.africaglam;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.FirebaseApp;
import com.seltavan.africaglam.purchase.billing.HollywoodBillingClient;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.stream.Collectors;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Name order makes the advertisingId test, first alphabetically, the one that sees the app before
 * any launch.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AppServicesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static List<String> logs(String tag, String prefix) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).filter(m -> m.startsWith(prefix)).collect(Collectors.toList());
    }

    // The first test of the run (surefire's alphabetical order, then NAME_ASCENDING): app statics
    // persist between tests, so these rules show only before the first start in this JVM.
    @Test
    public void advertisingIdIsStoredAndEarlyWorkDroppedOnTheFirstStart() throws Exception {
        assertFalse(CrashReporter.isInitialized());
        Thread.sleep(6500); // a main-thread stall
        // The stall outlasts ANRObserver's 5000 ms threshold, yet no HS-ANR report may appear
        // before the first start.
        assertEquals(List.of(), logs("FirebaseCrashlytics", "HS-ANR"));
        List<String> early = new Vector<>();
        // Queued before any launch; the check after launch shows that such work is dropped rather
        // than run later.
        AfricaGlam.runInBackground(() -> early.add("ran"), 0);
        assertFalse(HollywoodBillingClient.isInitialized());
        TestApp.launch(null);
        assertEquals(List.of(), early);
        String adId = AdvertisingIdClient.getAdvertisingIdInfo(app).getId();
        assertTrue(adId.contains("-"));
        // The stored IFA is the id without hyphens, so a-b is stored as ab; the assertion above
        // makes sure there are hyphens to remove.
        assertEquals(adId.replace("-", ""), app.getSharedPreferences("AfricaGlam", 0).getString("IFA", null));
        assertEquals(List.of("setGoogleAdId(" + adId + ")"), TestApp.nativeCalls("setGoogleAdId"));
    }

    @Test
    public void appStartInitialisesFirebaseAndInstallsHelpshift() {
        assertSame(app, FirebaseApp.getInstance().getApplicationContext());
        assertEquals(List.of("install(YOUR_HELPSHIFT_PLATFORM_ID, YOUR_HELPSHIFT_DOMAIN)"), logs("Helpshift", ""));
    }

    @Test
    public void mainThreadStallIsReportedWithGLThreadStacksOnceCrashReportingRuns() throws Exception {
        TestApp.launch(null);
        // Clears the launch logs so that only reports from this stall count.
        ShadowLog.clear();
        Thread.sleep(7000); // nothing runs the main looper: a stall
        List<String> reports = logs("FirebaseCrashlytics", "HS-ANRObserver - Application not responding for at least ");
        assertFalse(reports.isEmpty());
        for (String report : reports) {
            assertTrue(report.contains("\nGLThread (state = "));
            // Each report's first line is its header, and every later line must be a GLThread
            // heading or a stack frame, so only GLThread stacks are reported.
            for (String line : report.substring(report.indexOf('\n') + 1).split("\n")) {
                assertTrue(line, line.startsWith("\tat ") || line.startsWith("GLThread ("));
            }
        }
    }

    @Test
    public void crashReportingLogsTheLifecycleAndKeepsOneTracePerName() {
        TestApp.launch(null);
        assertTrue(CrashReporter.isInitialized());
        assertEquals(List.of("AfricaGlam.onStart", "AfricaGlam.onResume"), logs("FirebaseCrashlytics", "AfricaGlam."));
        CrashReporter.startTrace("load");
        CrashReporter.startTrace("load");
        CrashReporter.endTrace("load");
        CrashReporter.endTrace("load");
        CrashReporter.endTrace("unknown");
        // Starting a name twice opens one trace, ending it twice stops it once, and an unknown
        // name logs nothing.
        assertEquals(List.of("start(load)", "stop(load)"), logs("Trace", ""));
        assertThrows(RuntimeException.class, CrashReporter::causeCrash);
    }

    @Test
    public void pushTokenReachesEveryReceiverAndIsNotAskedAgain() {
        TestApp.launch(null);
        // Read back from where FCMHelper.storeRegistrationId saves it.
        String token = app.getSharedPreferences(FCMHelper.PREFS_NAME, 0).getString(FCMHelper.PROPERTY_REG_ID, null);
        assertEquals(List.of("registerPushToken(" + token + ")"), logs("Helpshift", "registerPushToken"));
        assertEquals(List.of("setFCMDeviceToken(" + token + ")"), logs("Singular", "setFCMDeviceToken"));
        assertEquals(List.of("setPushRegistrationId(" + token + ")"), TestApp.nativeCalls("setPushRegistrationId"));
        // The default is true, so the flag must have been stored as false.
        assertFalse(Cocos2dxHelper.getBoolForKey("shouldRefreshPushToken", true));
        TestApp.launch(null);
        // Only one getToken across both launches, so the second start does not ask again.
        assertEquals(List.of("getToken()"), logs("FirebaseMessaging", ""));
    }

    @Test
    public void quitDialogShowsTranslatedTextsAndIsSkippedWhileStopped() {
        ActivityController<AfricaGlam> controller = TestApp.launch(null);
        AfricaGlam.showQuitGameDialog();
        // The dialog is shown through the main looper, so the looper must be idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to exit Africa Glam?", shadowOf(dialog).getMessage().toString());
        assertEquals("QUIT", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(3, TestApp.nativeCalls("translate").size());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        controller.pause().stop();
        AfricaGlam.showQuitGameDialog();
        shadowOf(Looper.getMainLooper()).idle();
        // While the activity is stopped no dialog is made, so the latest one is still the first.
        assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backgroundTasksRunInOrderPerIndexAndRoundRobinOutOfRange() {
        TestApp.launch(null);
        List<Integer> runs = new Vector<>();
        // Three tasks go to worker 1, then four out-of-range indexes take the workers in turn.
        int[] indexes = {1, 1, 1, -1, 3, 7, -5};
        String[] threads = new String[7];
        for (int i = 0; i < 7; i++) {
            int n = i;
            AfricaGlam.runInBackground(() -> {
                threads[n] = Thread.currentThread().getName();
                runs.add(n);
            }, indexes[i]);
        }
        TestApp.settle();
        // Tasks on one index run in the order given; filtering to 0..2 ignores how they interleave
        // with the others.
        assertEquals(List.of(0, 1, 2), runs.stream().filter(n -> n < 3).collect(Collectors.toList()));
        assertEquals(Set.of("HS-background-1"), Set.copyOf(List.of(threads).subList(0, 3)));
        // -1, 3 and 7 land on three different workers, and -5 comes back to the worker that -1
        // used: a cycle of three.
        assertEquals(3, Set.of(threads[3], threads[4], threads[5]).size());
        assertEquals(threads[3], threads[6]);
    }

    @Test
    public void profileAssetsAreCopiedOnlyWhenTheBuildNumberChanged() throws Exception {
        File profile = new File(app.getFilesDir(), "profiles/default.json");
        TestApp.launch(null);
        for (String path : new String[] {"profiles/default.json", "data/version.txt"}) {
            assertArrayEquals(app.getAssets().open(path).readAllBytes(), Files.readAllBytes(new File(app.getFilesDir(), path).toPath()));
        }
        // 190 is the build number, and the default of 1 makes a missing key fail.
        assertEquals(190, Cocos2dxHelper.getIntegerForKey("lastProfilesVersion", 1));
        profile.delete();
        TestApp.launch(null);
        // The stored version is unchanged, so the deleted file is not copied again.
        assertFalse(profile.exists());
        Cocos2dxHelper.setIntegerForKey("lastProfilesVersion", 189);
        TestApp.launch(null);
        // A stored 189 differs from 190, so the launch copies the assets again.
        assertTrue(profile.exists());
    }
}
