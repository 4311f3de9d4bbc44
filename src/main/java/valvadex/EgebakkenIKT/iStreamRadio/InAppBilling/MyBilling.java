package valvadex.EgebakkenIKT.iStreamRadio.InAppBilling;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.app.AlertDialog;

import com.android.vending.billing.StoreBilling;

import valvadex.EgebakkenIKT.iStreamRadio.PermissionManager.PermissionManager;

/**
 * The Remove Ads purchase through the store. The activity is told the outcome through InAppPurchaseListener.
 */
public class MyBilling {
    public static final String ITEM_REMOVE_ADS = "remove_ads";
    private static final String GET_ACCOUNTS = "android.permission.GET_ACCOUNTS";
    private static final int GET_ACCOUNTS_REQUEST_CODE = 2993;
    private static final int PURCHASE_REQUEST_CODE = 2994;

    private final Activity activity;
    private final InAppPurchaseListener listener;
    private StoreBilling store;

    public interface InAppPurchaseListener {
        void purchaseFinish(boolean isSuccess);
    }

    public MyBilling(Activity activity) {
        this.activity = activity;
        this.listener = (InAppPurchaseListener) activity;
    }

    /**
     * Connects to the store; an item already owned there is reported as a successful purchase.
     */
    public void onCreate() {
        store = new StoreBilling(activity, new Runnable() {
            @Override
            public void run() {
                if (store.isOwned(ITEM_REMOVE_ADS)) listener.purchaseFinish(true);
            }
        });
    }

    public void onDestroy() {
        if (store != null) store.disconnect();
    }

    /**
     * Asks for GET_ACCOUNTS first (the activity calls this again once it is granted), then starts the store's purchase.
     */
    public void purchaseRemoveAds() {
        PermissionManager permissionManager = new PermissionManager(activity);
        if (!permissionManager.isPermissionGranted(GET_ACCOUNTS)) {
            permissionManager.requestPermission(GET_ACCOUNTS, GET_ACCOUNTS_REQUEST_CODE);
            return;
        }
        activity.startActivityForResult(store.getPurchaseIntent(ITEM_REMOVE_ADS), PURCHASE_REQUEST_CODE);
    }

    /**
     * Takes the store's answer to the purchase request; any other request is not ours.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != PURCHASE_REQUEST_CODE) return;
        boolean paid = resultCode == Activity.RESULT_OK && data != null && data.getBooleanExtra(StoreBilling.EXTRA_PAID, false);
        if (!paid) alert("The purchase was not completed.");
        listener.purchaseFinish(paid);
    }

    public void alert(String message) {
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
