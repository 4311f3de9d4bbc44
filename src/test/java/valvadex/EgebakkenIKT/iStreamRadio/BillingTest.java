/*
 * Robolectric tests of the remove-ads purchase started from drawer row 5 of the station list.
 * Without the accounts permission, the click only requests it under code 2993. The other two tests
 * grant it, capture the store activity started for a result and hand its answer back to the list.
 * They then check the ad status kept by PerefrencesManager, the row's visibility and, for an
 * unpaid answer, the alert text.
 */
package valvadex.EgebakkenIKT.iStreamRadio;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.StoreBilling;
import com.android.vending.billing.StorePurchaseActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import valvadex.EgebakkenIKT.iStreamRadio.InAppBilling.MyBilling;
import valvadex.EgebakkenIKT.iStreamRadio.Preferences.PerefrencesManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

public class BillingTest extends AppTest {
    private static final String GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";

    @Test
    public void aPurchaseWithoutThePermissionAsksForIt() {
        StationListActivity list = openList(launch());
        drawerRow(list, 5).performClick();

        ShadowActivity.PermissionsRequest request = shadowOf(list).getLastRequestedPermission();
        assertEquals(2993, request.requestCode);
        assertEquals(GET_ACCOUNTS, request.requestedPermissions[0]);
    }

    @Test
    public void theStoresUnpaidAnswerLeavesTheAdsOnWithAnAlert() {
        // The grant comes before the click, so the click goes on to the store instead of asking
        // for the permission.
        shadowOf(app).grantPermissions(GET_ACCOUNTS);
        StationListActivity list = openList(launch());
        drawerRow(list, 5).performClick();
        StorePurchaseActivity store = forResult(list, StorePurchaseActivity.class);
        returnResult(list, store);

        assertEquals("The purchase was not completed.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNotEquals(0, new PerefrencesManager(app).getAdStatus());
        assertEquals(View.VISIBLE, drawerRow(list, 5).getVisibility());
    }

    @Test
    public void aPaidItemRemovesTheAdsAndHidesTheRow() {
        // ITEM_REMOVE_ADS is marked paid in StoreBilling before the list opens, so the store's
        // answer is a completed purchase.
        StoreBilling.setPaid(app, MyBilling.ITEM_REMOVE_ADS);
        StationListActivity list = openList(launch());
        // Here the permission is not yet granted, so this click makes the request.
        drawerRow(list, 5).performClick();
        shadowOf(app).grantPermissions(GET_ACCOUNTS);
        // Calling the callback with the same request code 2993 and a granted result lets the
        // purchase continue to the store.
        list.onRequestPermissionsResult(2993, new String[]{GET_ACCOUNTS}, new int[]{PackageManager.PERMISSION_GRANTED});
        StorePurchaseActivity store = forResult(list, StorePurchaseActivity.class);
        returnResult(list, store);

        // An ad status of 0 is the paid state; the unpaid test asserts it stays nonzero and the
        // row stays visible.
        assertEquals(0, new PerefrencesManager(app).getAdStatus());
        assertEquals(View.GONE, drawerRow(list, 5).getVisibility());
    }
}
