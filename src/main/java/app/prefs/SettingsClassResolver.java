/*
 * Loads the class whose fully qualified name is stored as a string resource.
 */
package app.prefs;

import android.content.Context;

public class SettingsClassResolver {
    public static Class<?> loadSettingsClass(Context context) throws ClassNotFoundException {
        return Class.forName(context.getString(ResourceIds.SETTINGS_MASTER_NAME));
    }
}
