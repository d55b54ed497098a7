/*
 * Starts AppActivity under Robolectric with the servers from StandInServers running, drives one
 * login through UsdkActivity and prints what came of it instead of asserting: the SDK init state
 * and ids UsdkActivity reports, whether the latest dialog is RegisterDialog.dialog, and the calls
 * recorded in NativeCalls. Each idle of the main looper runs the work posted so far, so the
 * printed state follows finished setup and login.
 */
package com.game;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixvilia.RegisterDialog;

import org.cocos2dx.lib.host.NativeCalls;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.server.StandInServers;

/**
 * The start: AppActivity under Robolectric, built through the manifest's Application, with the
 * stand-in servers at the addresses the settings name. Run with `mvn -B -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // The servers come up before the activity is built, so setup and login run against them.
        StandInServers.start();
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        // Runs the tasks posted during creation before login is called.
        shadowOf(Looper.getMainLooper()).idle();
        UsdkActivity.login();
        // Runs what login posted, so the dialog and engine calls printed below exist.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("started " + activity.getClass().getName() + ", SDK init state "
                + UsdkActivity.getSDKInitState() + ", platform " + UsdkActivity.getPID()
                + ", child game " + UsdkActivity.getGID());
        // An identity test: true only when the latest dialog shown is that very RegisterDialog
        // instance.
        System.out.println("register dialog showing: " + (ShadowDialog.getLatestDialog() == RegisterDialog.dialog));
        System.out.println("the engine received: " + NativeCalls.calls);
    }
}
