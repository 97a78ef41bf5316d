// Stands in for the LayaAir game engine's utilities (the engine is a host program, not rebuilt
// here): only the permission check the app calls.
package layaair.game.utility;

import android.app.Activity;
import android.content.pm.PackageManager;

public class Utils {
    /** True when every permission is granted; otherwise requests them with requestCode and returns false. */
    public static boolean checkPermission(Activity activity, String[] permissions, int requestCode) {
        for (String permission : permissions) {
            if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                activity.requestPermissions(permissions, requestCode);
                return false;
            }
        }
        return true;
    }
}
