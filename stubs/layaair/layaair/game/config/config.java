// Stands in for the LayaAir game engine's settings reader (the engine is a host program, not
// rebuilt here): it loads assets/config.ini as key=value lines.
package layaair.game.config;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class config {
    private static final config mInstance = new config();
    private final Properties mProperties = new Properties();

    public static config GetInstance() {
        return mInstance;
    }

    public void init(InputStream in) {
        try {
            mProperties.load(in);
            in.close();
            Log.d("LayaConfig", "config.ini " + mProperties);
        } catch (IOException e) {
            Log.e("LayaConfig", "config.ini: " + e);
        }
    }
}
