/*
 * Robolectric tests of the activity start. One launch must bring up every service, a first start
 * must still resume while billing set-up is held on a worker thread, and the game's queries must
 * answer from the manifest and the connectivity state.
 */
package com.seltavan.africaglam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import com.seltavan.africaglam.purchase.billing.HollywoodBillingClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void startRunsEveryStepOfTheApplicationAndTheActivity() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AfricaGlamApplication);
        AfricaGlam activity = TestApp.launch(null).get();

        ViewGroup content = activity.findViewById(android.R.id.content);
        // Compared as one number, so any added or missing flag fails.
        assertEquals(5894, content.getChildAt(0).getSystemUiVisibility());
        assertTrue(CrashReporter.isInitialized());
        assertNotNull(OpenUDID_manager.getOpenUDID());
        assertNotNull(AfricaGlam.getmFirebaseAnalytics());
        assertNotNull(AfricaGlam.sCallbackManager);
        assertNotNull(AfricaGlam.sCredentialManager);
        assertNotNull(AfricaGlam.sInterstitialAdController);
        assertNotNull(AfricaGlam.sRewardedAdController);
        assertTrue(HollywoodBillingClient.isInitialized());
        assertFalse(TestApp.nativeCalls("setPushRegistrationId").isEmpty());
        // Profile assets are copied on the first start.
        assertTrue(new File(activity.getFilesDir(), "profiles/default.json").exists());
        assertTrue(new File(activity.getFilesDir(), "data/version.txt").exists());
    }

    /** Its billing set-up (thread 2) waits until the test lets it go on. */
    public static class SlowBillingSetUp extends AfricaGlam {
        static final CountDownLatch sGoOn = new CountDownLatch(1);

        @Override
        public String getPackageName() {
            try {
                // Only the worker named HS-background-2 waits; calls from the main thread and from
                // other workers go straight through.
                if ("HS-background-2".equals(Thread.currentThread().getName())) {
                    // Waits at most 10 s, so a test that never releases it does not hang forever.
                    sGoOn.await(10, TimeUnit.SECONDS);
                }
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            return super.getPackageName();
        }
    }

    @Test
    public void firstStartResumesWhileBillingIsStillBeingSetUp() throws Exception {
        // A new process: no billing client yet, and round-robin tasks start at thread 0.
        Field instance = HollywoodBillingClient.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        instance.set(null, null);
        // Round-robin starting at 0 is what puts the activity's billing set-up on worker 2.
        Field next = AfricaGlam.class.getDeclaredField("sNextBackgroundThreadIndex");
        next.setAccessible(true);
        next.set(null, 0);

        // Returns through create, start and resume while worker 2 is still held.
        Robolectric.buildActivity(SlowBillingSetUp.class).setup();
        CountDownLatch idle = new CountDownLatch(2);
        AfricaGlam.runInBackground(idle::countDown, 0);
        AfricaGlam.runInBackground(idle::countDown, 1);
        // Workers 0 and 1 must still take tasks while worker 2 waits; without both countdowns
        // within 5 s, one of them has stopped.
        assertTrue("a worker thread died", idle.await(5, TimeUnit.SECONDS));
        // Releases worker 2, after which billing must finish its set-up.
        SlowBillingSetUp.sGoOn.countDown();
        TestApp.settle();
        assertTrue(HollywoodBillingClient.isInitialized());
    }

    @Test
    public void queriesOfTheGameAnswerFromTheManifestAndTheDevice() {
        AfricaGlam activity = TestApp.launch(null).get();

        // 190 and 3.15 are the build number and version name that the manifest declares.
        assertEquals(190, AfricaGlam.getBuildNumber());
        assertEquals("3.15", AfricaGlam.getBundleVersion());
        assertEquals(activity.getString(R.string.google_client_id), AfricaGlam.getGoogleClientId());
        assertTrue(AfricaGlam.isInternetReachable());
        // With no active network, the reachability check must turn false.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(AfricaGlam.isInternetReachable());
    }
}
