package quasadex;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * An id for this install: made once and kept in the app's preferences, so every call returns the
 * same value.
 */
public class UniqueIdHelper {
    private static final String PREFS = "quasadex_unique_id";
    private static final String KEY = "uniqueId";

    public static synchronized String getUniqueId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(KEY, id).apply();
        }
        return id;
    }
}
