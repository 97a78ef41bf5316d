import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import layaair.game.Market.GameEngine;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import quasadex.MainActivity;
import testsupport.Hosts;

/**
 * The start: `mvn -B test -Dtest=AppStart` launches MainActivity under Robolectric against the
 * loopback stand-ins (api_data and the user-center server) and prints the log: the api_data reply,
 * the engine's gameUrl and the SDK init. Not a test of its own (no *Test name), so `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        Hosts.pointAppAtServer();
        System.out.println("== api_data: " + Hosts.server().apiDataUrl() + ", user center: " + Hosts.server().baseUrl());
        Robolectric.buildActivity(MainActivity.class).setup();
        // The api_data reply and the SDK's init reply arrive from background threads.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end && !started(); Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!started()) {
            throw new AssertionError("the engine did not start, or the SDK init reply did not come");
        }
        System.out.println("== engine started, gameUrl " + GameEngine.getInstance().getOption("gameUrl"));
    }

    private static boolean started() {
        if (GameEngine.getInstance() == null) return false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MainActivity.TAG)) {
            if (item.msg.startsWith("初始化成功") && item.msg.contains("\"code\":\"1\"")) return true;
        }
        return false;
    }
}
