package support.util;

import android.content.Context;

/**
 * Links of the app's own resources outside the app.
 */
public class ResourceUtils {

    /**
     * The app's page in the Play store, where it can be rated.
     */
    public static String getStoreUrl(Context context) {
        // The link comes from the package name, so each application id leads to its own store
        // page.
        return "https://play.google.com/store/apps/details?id=" + context.getPackageName();
    }
}
