// Stands in for the LayaAir game engine's bridge into the game script (the engine is a host
// program, not rebuilt here). No script runs: each call is logged and kept in `calls`, so a run or
// a test can read what the script would get.
package layaair.game.browser;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ExportJavaFunction {
    /** Each call as {class simple name, method name, value as text}, oldest first. */
    public static final List<String[]> calls = Collections.synchronizedList(new ArrayList<String[]>());

    public static void CallBackToJS(Class<?> cls, String method, Object value) {
        Log.d("LayaCallBackToJS", cls.getSimpleName() + "." + method + "(" + value + ")");
        calls.add(new String[]{cls.getSimpleName(), method, String.valueOf(value)});
    }

    /** The value of the latest call of method, or null when there was none. */
    public static String last(String method) {
        synchronized (calls) {
            for (int i = calls.size() - 1; i >= 0; i--) {
                if (calls.get(i)[1].equals(method)) {
                    return calls.get(i)[2];
                }
            }
        }
        return null;
    }
}
