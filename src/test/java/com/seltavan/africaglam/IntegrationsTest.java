/*
 * Drives the launcher activity through TestApp.launch under Robolectric and checks what reaches
 * other libraries and the game by reading side channels. These are ShadowLog messages under the
 * tags Singular, KinesisFirehoseRecorder and cocos2dcpp, the Cocos2dxPrefsFile preferences, static
 * fields of AfricaGlam and the activities started for a result. Each test launches its own
 * activity, and TestApp.settle runs the queued main, background and GL work before asserting.
 */
package com.seltavan.africaglam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisFirehoseRecorder;
import com.amazonaws.regions.Regions;
import com.applovin.communicator.AppLovinCommunicator;
import com.applovin.communicator.AppLovinCommunicatorMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class IntegrationsTest {
    /**
     * Returns only the message text of every entry logged under the tag, in logging order; the
     * assertions read calls into other libraries from these strings.
     */
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * The user id goes into the referring_user_id query value; the tests expect Singular to
     * receive it back as referrer_code.
     */
    private static Intent link(String user) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("africaglam://open?referring_user_id=" + user));
    }

    @Test
    public void deepLinksAndPushExtrasReachSingularAndGameKeys() {
        // One launch intent carries both a referral link and push extras, so the deep link and the
        // notification paths are checked in the same start.
        ActivityController<AfricaGlam> controller = TestApp.launch(link("u1").putExtra("type", "gift").putExtra("remoteNotificationMessage", "hi"));
        SharedPreferences keys = controller.get().getSharedPreferences("Cocos2dxPrefsFile", 0);
        assertTrue(logs("Singular").contains("init(YOUR_SINGULAR_API_KEY, africaglam://open?referring_user_id=u1)"));
        assertTrue(logs("Singular").contains("setGlobalProperty(referrer_code, u1, true)"));
        // After launch, type is not stored but remoteNotificationMessage is; the newIntent case
        // below expects type, destination and localNotificationMessage to be stored.
        assertNull(keys.getString("type", null));
        assertEquals("hi", keys.getString("remoteNotificationMessage", null));

        // newIntent delivers a second link to the running activity without recreating it, and the
        // same preferences object then reads the new values.
        controller.newIntent(link("u2").putExtra("type", "event").putExtra("destination", "shop").putExtra("localNotificationMessage", "bye"));
        assertTrue(logs("Singular").contains("setGlobalProperty(referrer_code, u2, true)"));
        assertEquals("event", keys.getString("type", null));
        assertEquals("shop", keys.getString("destination", null));
        assertEquals("bye", keys.getString("localNotificationMessage", null));
    }

    @Test
    public void appLovinSetsAdControllersAndRevenueReachesSingular() {
        // The fields are static, so an earlier launch may already have set them; clearing them
        // first keeps the NotNull checks meaningful.
        AfricaGlam.sInterstitialAdController = null;
        AfricaGlam.sRewardedAdController = null;
        AfricaGlam activity = TestApp.launch(null).get();
        assertNotNull(AfricaGlam.sInterstitialAdController);
        assertNotNull(AfricaGlam.sRewardedAdController);

        Bundle data = new Bundle();
        data.putDouble("revenue", 0.25);
        data.putString("max_ad_unit_id", "unit-1");
        data.putString("network_name", "AdMob");
        data.putString("ad_format", "REWARDED");
        data.putString("third_party_ad_placement_id", "place-7");
        // Published on the max_revenue_events topic; the expected Singular line shows the fixed
        // network AppLovin and currency USD, then revenue, ad unit, network, format and placement
        // in that order.
        AppLovinCommunicator.getInstance(activity).publish(new AppLovinCommunicatorMessage(data, "max_revenue_events"));
        assertTrue(logs("Singular").contains("adRevenue(AppLovin, USD, 0.25, unit-1, AdMob, REWARDED, place-7)"));
    }

    @Test
    public void pauseAndResumeSendKinesisRecordsAndFocusHidesBars() {
        ActivityController<AfricaGlam> controller = TestApp.launch(null);
        AfricaGlam activity = controller.get();
        // The stub keeps records as files under cacheDir/kinesis_firehose_recorder, so records
        // saved through this second instance are queued for any recorder that submits from that
        // folder.
        KinesisFirehoseRecorder recorder = new KinesisFirehoseRecorder(activity.getCacheDir(), Regions.US_EAST_1, null);
        recorder.saveRecord("first", "events");
        // Pausing flushes the queued record: after settling, the log holds exactly first.
        controller.pause();
        TestApp.settle();
        assertEquals(List.of("putRecord(events, first)"), logs("KinesisFirehoseRecorder"));
        recorder.saveRecord("second", "events");
        // Resuming sends only second, because the stub deletes each file once it has been logged.
        controller.resume();
        TestApp.settle();
        assertEquals(List.of("putRecord(events, first)", "putRecord(events, second)"), logs("KinesisFirehoseRecorder"));

        // Clearing the game view's flags first shows that gaining focus is what sets them again.
        View view = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        view.setSystemUiVisibility(0);
        activity.onWindowFocusChanged(true);
        // Focus gain must restore 5894, the value Start reports for this view after launch.
        assertEquals(5894, view.getSystemUiVisibility());
    }

    @Test
    public void permissionFlowOfferAndBlockGLResumeReachGameOnGLThread() throws Exception {
        ActivityController<AfricaGlam> controller = TestApp.launch(null);
        AfricaGlam activity = controller.get();
        // Holds the GL thread busy until countDown, so anything posted to it waits and only
        // main-thread work shows up before the release.
        CountDownLatch glBusy = new CountDownLatch(1);
        activity.runOnGLThread(() -> {
            try {
                glBusy.await();
            } catch (InterruptedException e) {
            }
        });
        // Launch has already logged native calls; only entries after this mark count.
        int before = logs("cocos2dcpp").size();
        String[] permissions = {"android.permission.POST_NOTIFICATIONS"};
        // Both results grant the permission (0); the expected calls show the first argument true
        // only for REQUEST_POSTNOTIFICATIONS and false for code 1.
        activity.onRequestPermissionsResult(AfricaGlam.REQUEST_POSTNOTIFICATIONS, permissions, new int[] {0});
        activity.onRequestPermissionsResult(1, permissions, new int[] {0});
        AfricaGlam.onFlowOfferResponseReceived("offer-1");
        AfricaGlam.blockGLResume(true);
        // Uses idle instead of settle because settle would wait on the blocked GL thread, up to 10
        // s per round.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = logs("cocos2dcpp");
        // Only onBlockGLResume has run so far; the permission, offer and GL-thread calls are still
        // queued behind the blocked task.
        assertEquals(List.of("onBlockGLResume(true)"), calls.subList(before, calls.size()));

        // Releasing the GL thread lets the queued calls run in the order they were posted.
        glBusy.countDown();
        TestApp.settle();
        assertEquals(List.of("notificationPermissionInteracted(true, true)", "notificationPermissionInteracted(false, true)"),
                TestApp.nativeCalls("notificationPermissionInteracted"));
        assertEquals(List.of("onFlowOfferReceived(offer-1)"), TestApp.nativeCalls("onFlowOfferReceived"));
        assertEquals(List.of("blockGLResumeGLThread(true)"), TestApp.nativeCalls("blockGLResumeGLThread"));

        // After pause and stop, offer-2 never reaches the game, so the list still holds only
        // offer-1.
        controller.pause().stop();
        AfricaGlam.onFlowOfferResponseReceived("offer-2");
        TestApp.settle();
        assertEquals(List.of("onFlowOfferReceived(offer-1)"), TestApp.nativeCalls("onFlowOfferReceived"));
    }

    // The only test that signs in: later starts sign in silently.
    @Test
    public void googleGamesSignInScreenWhenSilentFailsAndItsResultSignsIn() {
        // This first launch finds no signed-in account, so the silent sign-in fails and the
        // activity opens the sign-in screen for a result.
        AfricaGlam activity = TestApp.launch(null).get();
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(signIn);
        // A cancelled result leaves the account unset.
        activity.onActivityResult(signIn.requestCode, Activity.RESULT_CANCELED, null);
        assertNull(GoogleGamesController.get().mSignedInAccount);
        activity.onActivityResult(signIn.requestCode, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", "player-1"));
        // A result carrying a different request code is ignored, so the account stays player-1.
        activity.onActivityResult(signIn.requestCode + 1, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", "player-2"));
        assertEquals("player-1", GoogleGamesController.get().mSignedInAccount.getId());
        // A later launch starts no sign-in screen, because an account is now held.
        assertNull(shadowOf(TestApp.launch(null).get()).getNextStartedActivityForResult());
    }
}
