/* Stand-in for the store's billing service (not to be had here); named in README.md. */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * The app's connection to the store. The stand-in store owns nothing and answers every purchase unpaid; only a
 * test's own call to setPaid makes an item paid.
 */
public final class StoreBilling {
    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String EXTRA_ITEM = "item";
    public static final String EXTRA_PAID = "paid";

    private final SharedPreferences owned;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /** Connects to the store; onConnected runs on the main thread once connected. */
    public StoreBilling(Context context, Runnable onConnected) {
        owned = store(context);
        handler.post(onConnected);
    }

    private static SharedPreferences store(Context context) {
        return context.getSharedPreferences("store_stand_in", Context.MODE_PRIVATE);
    }

    /** For tests only: the store counts the item as paid from now on. */
    public static void setPaid(Context context, String item) {
        store(context).edit().putBoolean(item, true).commit();
    }

    public boolean isOwned(String item) {
        return owned.getBoolean(item, false);
    }

    /** The store's purchase screen for the item, to be started for result. */
    public Intent getPurchaseIntent(String item) {
        return new Intent(ACTION_PURCHASE).putExtra(EXTRA_ITEM, item);
    }

    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
    }
}
