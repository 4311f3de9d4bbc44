/*
 * Wraps the support library's permission calls for one activity. isPermissionGranted compares the
 * check against PERMISSION_GRANTED, and requestPermission asks for a single permission under the
 * caller's request code, which the caller uses to tell the answers apart.
 */
package valvadex.EgebakkenIKT.iStreamRadio.PermissionManager;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/**
 * Checks and requests runtime permissions; the answer reaches the activity's onRequestPermissionsResult.
 */
public class PermissionManager {
    private final Activity activity;

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public boolean isPermissionGranted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public void requestPermission(String permission, int requestCode) {
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }
}
