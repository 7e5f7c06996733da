/*
 * Gives the tests two entry points. launch makes sure the verification server is running, performs
 * Robolectric's full setup of the launcher activity and then settles. settle drains work in fixed
 * rounds by posting markers behind whatever each thread already has queued. nativeCalls picks the
 * game's calls by name out of the cocos2dcpp log.
 */
package com.seltavan.africaglam;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import server.VerificationServer;

/**
 * Starts the app as Android does (the manifest's Application, then the launcher activity) and waits
 * for the work it hands to the main looper, the background threads and the GL thread.
 */
public final class TestApp {
    private TestApp() {
    }

    public static ActivityController<AfricaGlam> launch(Intent intent) {
        VerificationServer.start(RuntimeEnvironment.getApplication().getString(R.string.verification_server_url));
        ActivityController<AfricaGlam> controller = Robolectric.buildActivity(AfricaGlam.class, intent).setup();
        settle();
        return controller;
    }

    /** Runs the main looper and waits for the other threads, until a round finds no more work. */
    public static void settle() {
        // Runs a fixed four rounds and never checks whether any work is left, so a chain of tasks
        // posting more than four hops deep stays queued.
        for (int round = 0; round < 4; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            // The count of four is three background markers (indexes 0 to 2) plus one GL marker;
            // each marker runs only after the tasks queued ahead of it.
            CountDownLatch latch = new CountDownLatch(4);
            for (int i = 0; i < 3; i++) {
                AfricaGlam.runInBackground(latch::countDown, i);
            }
            ((AfricaGlam) Cocos2dxActivity.getContext()).runOnGLThread(latch::countDown);
            try {
                // The result of await is ignored: if a thread stays blocked, the round goes on
                // after 10 s without failing.
                latch.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Runs main-thread work posted by tasks in the last round.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static List<String> nativeCalls(String name) {
        // Matches the name followed by "(" so a call whose name merely begins with the given name
        // is left out.
        return ShadowLog.getLogsForTag("cocos2dcpp").stream().map(item -> item.msg)
                .filter(message -> message.startsWith(name + "(")).collect(Collectors.toList());
    }
}
