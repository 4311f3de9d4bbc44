/* Stand-in for the store's purchase screen (not to be had here); named in README.md. */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Answers the purchase of the item in ACTION_PURCHASE's intent at once: paid only when a test has set it paid.
 */
public final class StorePurchaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean paid = new StoreBilling(this, new Runnable() {
            @Override
            public void run() {
            }
        }).isOwned(getIntent().getStringExtra(StoreBilling.EXTRA_ITEM));
        setResult(paid ? RESULT_OK : RESULT_CANCELED, new Intent().putExtra(StoreBilling.EXTRA_PAID, paid));
        finish();
    }
}
