package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.function.BooleanSupplier;

import stubserver.StandInServer;

/** The loopback stand-in server the tests share, and pointing the app's meta-data at it. */
public final class Hosts {
    private static StandInServer server;

    private Hosts() {
    }

    /** The shared stand-in server (anti-addiction check off), started on first use. */
    public static synchronized StandInServer server() {
        if (server == null) {
            server = new StandInServer().start();
        }
        return server;
    }

    /** Call in @Before, before building activities. */
    public static void pointAppAtServer() {
        pointAppAt(server());
    }

    /** Points meta-data ServerUrl and ApiDataUrl of the app at the given server (e.g. a test's own). */
    public static void pointAppAt(StandInServer s) {
        Bundle metaData = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo("com.yy.nbalqsj").applicationInfo.metaData;
        metaData.putString("ServerUrl", s.baseUrl());
        metaData.putString("ApiDataUrl", s.apiDataUrl());
    }

    /** Runs the main looper's posted work until done is true; fails after 10 s. */
    public static void await(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not done within 10 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until this test's SDK init chain (types 1, 2, 3) has ended: the log is cleared between tests. */
    public static void awaitSdkInit() {
        await(() -> ShadowLog.getLogsForTag("MGAndroidSDK").stream().anyMatch(l -> l.msg.contains("推广渠道初始化完成")));
    }
}
