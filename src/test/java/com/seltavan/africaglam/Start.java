package com.seltavan.africaglam;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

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
        ShadowLog.getLogs().forEach(item -> System.out.println("[app] " + item.tag + ": " + item.msg));
        ShadowLog.stream = System.out;
        ActivityController<AfricaGlam> controller = Robolectric.buildActivity(AfricaGlam.class);
        step("verification server", () -> server.VerificationServer.start(RuntimeEnvironment.getApplication().getString(R.string.verification_server_url)));
        step("create", () -> controller.create(new Bundle()));
        step("start", controller::start);
        step("resume", () -> controller.postCreate(null).resume().visible().windowFocusChanged(true));
        step("background work", TestApp::settle);
        step("pause", controller::pause);
        step("stop", controller::stop);
        step("destroy", controller::destroy);
        step("background work", TestApp::settle);
    }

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
