package app.support;

import android.content.Context;

/**
 * Protected data of the app (the language list, the address of the remote speech service, the
 * provider text) that this source does not hold. It decodes nothing and answers empty, in the form
 * each caller reads.
 */
public class SecureAssets {

    /** The provider text: none. */
    public static String getProviderData(Context context) {
        return "";
    }

    /** The language list, as JSON: none, so speech stays in en-US. */
    public static String getLanguageList(Context context) {
        return "{}";
    }

    /** The address template of the remote speech service: none. */
    public static String getSpeechUrlTemplate(Context context) {
        return "";
    }
}
