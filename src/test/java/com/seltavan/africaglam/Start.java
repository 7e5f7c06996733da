/*
 * Runs the whole start in one test method and only prints, asserting nothing. Every phase goes
 * through step, which catches any Throwable, so a failure is printed and JUnit still passes.
 * report and show read state the start path leaves behind: static fields, preferences, threads and
 * files. The same TestApp.settle used by the other tests drains the work between phases.
 */
package com.seltavan.africaglam;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.view.ViewGroup;

import com.android.billingclient.api.j;
import com.seltavan.africaglam.purchase.billing.HollywoodBillingClient;

import org.cocos2dx.lib.Cocos2dxHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

/**
 * The app's start under Robolectric: the manifest's Application (already created by Robolectric),
 * then the launcher activity through create, start and resume, the work it hands to its threads,
 * and at the end pause, stop and destroy. Prints the app's log; a failing step is printed and the
 * next step still runs. Run: mvn -B test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        // Dumps what was logged while Robolectric created the Application, then streams every
        // later log line to stdout as it happens.
        ShadowLog.getLogs().forEach(item -> System.out.println("[app] " + item.tag + ": " + item.msg));
        ShadowLog.stream = System.out;
        ActivityController<AfricaGlam> controller = Robolectric.buildActivity(AfricaGlam.class);
        // Started before create, as TestApp.launch does, at the URL the app reads from
        // verification_server_url.
        step("verification server", () -> server.VerificationServer.start(RuntimeEnvironment.getApplication().getString(R.string.verification_server_url)));
        step("create", () -> controller.create(new Bundle()));
        step("start", controller::start);
        // Follows Robolectric's setup order and adds windowFocusChanged(true), so the focus path
        // that sets the view's system UI flags also runs.
        step("resume", () -> controller.postCreate(null).resume().visible().windowFocusChanged(true));
        step("background work", TestApp::settle);
        step("state after start", () -> report(controller.get()));
        step("the game's queries", () -> show("build, version, country, client id, internet, non-Google store",
                List.of(AfricaGlam.getBuildNumber(), AfricaGlam.getBundleVersion(), AfricaGlam.getCountryCode(),
                        AfricaGlam.getGoogleClientId(), AfricaGlam.isInternetReachable(), AfricaGlam.isNonGoogleStoreBuild())));
        // No product is listed through j here, so the queries and the purchase show how the game's
        // store calls behave with an empty store.
        step("the game's store calls (the store lists nothing)", () -> {
            HollywoodBillingClient billing = HollywoodBillingClient.getInstance();
            billing.queryProductDetails(List.of("gems"), List.of("vip"));
            billing.resumePurchaseHandling();
            billing.initiatePurchase("gems", "player");
            TestApp.settle();
        });
        step("quit dialog", () -> {
            AfricaGlam.showQuitGameDialog();
            TestApp.settle();
            // getLatestAlertDialog gives null if no dialog was shown; the resulting
            // NullPointerException is caught by step and printed as FAILED.
            show("dialog showing", ShadowAlertDialog.getLatestAlertDialog().isShowing());
        });
        step("pause", controller::pause);
        step("stop", controller::stop);
        step("destroy", controller::destroy);
        // Settles once more so that work posted during teardown runs and its log lines are
        // printed.
        step("background work", TestApp::settle);
    }

    private static void report(AfricaGlam activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        show("GL view system UI flags (fullscreen = 5894)", content.getChildAt(0).getSystemUiVisibility());
        // Keeps only threads named HS-* or GLThread and sorts them, so the printed list is stable
        // from run to run.
        show("threads", Thread.getAllStackTraces().keySet().stream().map(Thread::getName)
                .filter(name -> name.startsWith("HS-") || name.equals("GLThread")).sorted().collect(Collectors.toList()));
        show("device id (OpenUDID)", OpenUDID_manager.getOpenUDID());
        show("crash reporting initialised", CrashReporter.isInitialized());
        // The default is true, so an unwritten key also prints true.
        show("push token still to fetch", Cocos2dxHelper.getBoolForKey("shouldRefreshPushToken", true));
        show("ad controllers", AfricaGlam.sInterstitialAdController + ", " + AfricaGlam.sRewardedAdController);
        show("Google Games sign-in screen", shadowOf(activity).peekNextStartedActivityForResult());
        // The short-circuit means j.client is only read once HollywoodBillingClient reports itself
        // initialized.
        show("billing client connected", HollywoodBillingClient.isInitialized() && j.client.k());
        show("advertising id (IFA)", activity.getSharedPreferences("AfricaGlam", 0).getString("IFA", null));
        show("analytics, Facebook callbacks, credentials", AfricaGlam.getmFirebaseAnalytics() + ", "
                + AfricaGlam.sCallbackManager + ", " + AfricaGlam.sCredentialManager);
        // File.list gives null for a missing folder, which Arrays.toString prints as "null".
        show("profile assets copied", Arrays.toString(new File(activity.getFilesDir(), "profiles").list())
                + " " + Arrays.toString(new File(activity.getFilesDir(), "data").list()));
    }

    private static void show(String label, Object value) {
        System.out.println("   " + label + ": " + value);
    }

    /**
     * Catching Throwable also catches AssertionError and other Errors, so later steps always run
     * and the test method never fails from a step.
     */
    private static void step(String name, Runnable action) {
        System.out.println("== " + name);
        try {
            action.run();
            System.out.println("== " + name + ": done");
        } catch (Throwable e) {
            System.out.println("== " + name + ": FAILED");
            e.printStackTrace(System.out);
        }
    }
}
