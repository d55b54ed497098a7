/*
 * Robolectric tests of the activity's link to TP2Sdk and of FileHelper. Each test starts from a
 * freshly set-up AppActivity with the main looper drained, NativeCalls emptied and no ioctl
 * answer. Tests then drive TP2Sdk's publish method and answer fields, and assert on the strings
 * recorded in NativeCalls and TP2Sdk.calls or on MTP log lines.
 */
package com.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static testsupport.MainLooper.idle;

import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.tencent.tersafe2.TP2Sdk;
import com.tencent.tp.a.FileHelper;

import org.cocos2dx.lib.host.NativeCalls;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AntiCheatTest {

    @Before
    public void startGame() {
        Robolectric.buildActivity(AppActivity.class).setup();
        // The looper is drained before the clear, so work queued during startup has already run
        // and cannot add native calls after the list is emptied.
        idle();
        NativeCalls.calls.clear();
        // The answer is static and survives between tests; checkMtpLogsTheAnswer relies on
        // starting with no answer.
        TP2Sdk.ioctlAnswer = null;
    }

    @Test
    public void detectionAndHeartbeatReachTheGameDecodedOnTheGlThread() {
        TP2Sdk.publish(1, "speed hack");
        TP2Sdk.publish(2, "beat 7");
        // Publishing only queues delivery: nothing arrives before idle, and afterwards both calls
        // appear in publish order with their payloads unchanged.
        assertTrue(NativeCalls.calls.isEmpty());
        idle();
        assertEquals("[nativeMtpDectectResult[speed hack], nativeMtpHeartBeat[beat 7]]", NativeCalls.calls.toString());
    }

    @Test
    public void minusOneAndOtherIdsReachNothing() {
        // Covers both filters at once: the "-1" payload on the two handled ids, and an id that has
        // no handler.
        TP2Sdk.publish(1, "-1");
        TP2Sdk.publish(2, "-1");
        TP2Sdk.publish(3, "other");
        idle();
        assertTrue(NativeCalls.calls.isEmpty());
    }

    private static String lastMtpLog() {
        // Only the newest entry under tag MTP is checked, because one test makes several checkMtp
        // calls in a row.
        java.util.List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("MTP");
        ShadowLog.LogItem last = logs.get(logs.size() - 1);
        return last.type + " " + last.msg;
    }

    @Test
    public void checkMtpLogsTheAnswer() {
        MtpInterface.checkMtp("state");
        // With no answer set, checkMtp logs a fixed text at ERROR level; once an answer is set, it
        // logs that answer at DEBUG.
        assertEquals(Log.ERROR + " ioctl not implement", lastMtpLog());
        TP2Sdk.ioctlAnswer = "state=ok";
        MtpInterface.checkMtp("state");
        assertEquals(Log.DEBUG + " state=ok", lastMtpLog());
        // Also proves the query string reaches ioctl unchanged.
        assertTrue(TP2Sdk.calls.contains("ioctl[state]"));
    }

    @Test
    public void userLoginIsHandedOn() {
        TP2Sdk.userLoginAnswer = 5;
        // MtpInterface.onUserLogin returns TP2Sdk's answer unchanged, and its four arguments
        // arrive in the same order.
        assertEquals(5, MtpInterface.onUserLogin(2, 0, "open-1", "tok-1"));
        assertTrue(TP2Sdk.calls.contains("onUserLogin[2, 0, open-1, tok-1]"));
    }

    @Test
    public void receiverIsRegisteredOncePerProcessInitRunsEachTime() {
        // Counting relative to the value left by the @Before setup keeps the assertion independent
        // of how many activities were started before.
        int inits = Collections.frequency(TP2Sdk.calls, "initEx[0, YOUR_APP_KEY]");
        Robolectric.buildActivity(AppActivity.class).setup();
        Robolectric.buildActivity(AppActivity.class).setup();
        // Two more activities add exactly two initEx entries, while registTssInfoReceiver stays at
        // one for the whole process.
        assertEquals(inits + 2, Collections.frequency(TP2Sdk.calls, "initEx[0, YOUR_APP_KEY]"));
        assertEquals(1, Collections.frequency(TP2Sdk.calls, "registTssInfoReceiver"));
    }

    @Test
    public void fileHelpers() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("/a/b", FileHelper.parentOf("/a/b/c.dat"));
        assertEquals("c.dat", FileHelper.nameOf("/a/b/c.dat"));
        assertEquals("plain", FileHelper.parentOf("plain"));
        // filesDir is derived through a "tmp" child path, yet it must equal the real files
        // directory.
        assertEquals(context.getFilesDir().getAbsolutePath(), FileHelper.filesDir(context));

        String path = new File(context.getFilesDir(), "tp/x/one.dat").getPath();
        // Creates only "tp/x"; the file itself comes from the stream below, holding 3 bytes.
        FileHelper.makeParentDirs(path);
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(new byte[3]);
        }
        assertTrue(FileHelper.hasSize(path, 3));
        assertFalse(FileHelper.hasSize(path, 4));
        // A requested size of 0 is rejected outright, even though it differs from the real size of
        // 3.
        assertFalse(FileHelper.hasSize(path, 0));

        String moved = FileHelper.parentOf(path) + "/two.dat";
        // An empty target is created first, so move has to replace it; afterwards the target holds
        // the 3 moved bytes.
        new FileOutputStream(moved).close();
        FileHelper.move(path, moved);
        assertFalse(FileHelper.exists(path));
        assertEquals(3, FileHelper.sizeOf(moved));
        // After the move the directory holds only two.dat, and listing the old path, which no
        // longer exists, gives an empty array instead of an error.
        assertArrayEquals(new String[]{"two.dat"}, FileHelper.list(FileHelper.parentOf(path)));
        assertArrayEquals(new String[0], FileHelper.list(path));
        FileHelper.deleteQuietly(moved);
        // sizeOf reports 0 once the quiet delete has removed the file.
        assertEquals(0, FileHelper.sizeOf(moved));

        // When unmounted, externalPath falls back to the internal files path and
        // externalFilesParent gives null. Mounting again switches externalPath to the external
        // storage root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(FileHelper.filesPath(context, "n.dat"), FileHelper.externalPath(context, "n.dat"));
        assertNull(FileHelper.externalFilesParent(context));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/n.dat", FileHelper.externalPath(context, "n.dat"));
    }
}
