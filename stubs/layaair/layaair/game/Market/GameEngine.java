// Stands in for the LayaAir game engine (a host program, not rebuilt here). It runs no script: it
// keeps the options it was given, returns a plain view, and logs and keeps each call the app hands
// on to it (in `calls`), so a run or a test can see what reached the engine.
package layaair.game.Market;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import layaair.game.IMarket.IPlugin;
import layaair.game.IMarket.IPluginRuntimeProxy;

public class GameEngine implements IPlugin {
    private static final String TAG = "LayaGameEngine";
    private static GameEngine mInstance = null;

    private final Context mContext;
    private final Map<String, String> mOptions = new HashMap<>();
    public final List<String> calls = new ArrayList<>();
    private IPluginRuntimeProxy mProxy;
    private View mView;

    public GameEngine(Context context) {
        mContext = context;
        mInstance = this;
    }

    public static GameEngine getInstance() {
        return mInstance;
    }

    public String getOption(String key) {
        return mOptions.get(key);
    }

    private void record(String call) {
        Log.d(TAG, call);
        calls.add(call);
    }

    @Override
    public void game_plugin_set_runtime_proxy(IPluginRuntimeProxy proxy) {
        mProxy = proxy;
    }

    @Override
    public void game_plugin_set_option(String key, String value) {
        mOptions.put(key, value);
        record("option " + key + "=" + value);
    }

    @Override
    public void game_plugin_init(int orientation) {
        mView = new View(mContext);
        record("init " + orientation + " gameUrl=" + mOptions.get("gameUrl"));
    }

    @Override
    public View game_plugin_get_view() {
        return mView;
    }

    @Override
    public void game_plugin_onPause() {
        record("onPause");
    }

    @Override
    public void game_plugin_onResume() {
        record("onResume");
    }

    @Override
    public void game_plugin_onDestory() {
        record("onDestory");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        record("onActivityResult " + requestCode + " " + resultCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        record("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(grantResults));
    }
}
