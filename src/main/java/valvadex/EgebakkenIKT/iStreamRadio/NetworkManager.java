/*
 * Keeps a "restrict to Wi-Fi" flag in the default shared preferences, under a key read from string
 * resources. checkConnection compares the active network against that flag. When the check fails
 * it shows an alert dialog that can open the system Wi-Fi settings, and it returns false.
 */
package valvadex.EgebakkenIKT.iStreamRadio;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;

public class NetworkManager {

    public static boolean isRestrictedToWiFi(Context context) {
        SharedPreferences radioPref = PreferenceManager.getDefaultSharedPreferences(context);
        // Defaults to false, so the Wi-Fi restriction is off until something stores a value.
        return radioPref.getBoolean(context.getString(R.string.restrict_to_wifi_key), false);
    }

    public static void toggleRestrictToWiFi(boolean on, Context context) {
        SharedPreferences radioPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = radioPref.edit();
        editor.putBoolean(context.getString(R.string.restrict_to_wifi_key), on);
        // commit writes synchronously, so a call to isRestrictedToWiFi straight afterwards sees
        // the new value.
        editor.commit();
    }

    /**
     * The context builds and shows a dialog, so it must be one that can display windows, such as
     * an Activity.
     */
    public static boolean checkConnection(final Context context) {
        boolean result = true;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        boolean isRestrictedToWiFi = isRestrictedToWiFi(context);
        String errorString = null;

        // With no active network, the message depends on the flag: with the restriction on, the
        // user sees the Wi-Fi error rather than the generic no-connection error.
        if (networkInfo == null || !networkInfo.isConnectedOrConnecting()) {
            if (isRestrictedToWiFi)
                errorString = context.getString(R.string.restrict_to_wifi_error);
            else
                errorString = context.getString(R.string.no_connection_error);
        }
        else if (isRestrictedToWiFi && networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            // The network is connected, but over a non-Wi-Fi type such as mobile data, while the
            // restriction is on.
            errorString = context.getString(R.string.restrict_to_wifi_error);
        }

        if (errorString != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setMessage(errorString)
                    .setTitle(R.string.network_error);
            builder.setPositiveButton(R.string.network_settings, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Uses the context captured from the enclosing call to open the system Wi-Fi
                    // settings screen.
                    context.startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
                }
            });
            // A null listener means Cancel only dismisses the dialog.
            builder.setNegativeButton(R.string.cancel, null);

            AlertDialog dialog = builder.create();
            dialog.show();
            // The dialog is shown without waiting for an answer, so false is returned at once,
            // whatever the user picks.
            result = false;
        }
        return result;
    }

}
