/*
 * Singleton front to StoreBilling for checking purchase state and launching a purchase. When the
 * purchase callback runs, it sends ACTION_UPDATE through LocalBroadcastManager so that registered
 * screens can refresh.
 */
package com.aldenor.orpheodroidcontroller.managers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.aldenor.orpheodroidcontroller.managers.translation.TranslationManager;

import billing.StoreBilling;

/**
 * In-app purchases, asked of the store; ACTION_UPDATE is sent each time the store answers a
 * purchase.
 */
public class IAPManager {

    public static final String ACTION_UPDATE = "com.aldenor.orpheodroidcontroller.IAP_UPDATE";

    public static final IAPManager shared = new IAPManager();

    public boolean isPurchased(String sku) {
        return StoreBilling.isPurchased(sku);
    }

    /**
     * Looked up through TranslationManager, so the result is null when no tour_state_purchase
     * string resource exists.
     */
    public String buildPurchaseLabel(Context context, String sku) {
        return TranslationManager.getInstance().getTranslationForDefaultLocale(context, "tour_state_purchase");
    }

    public void purchase(String sku, Activity activity) {
        StoreBilling.launchPurchase(activity, sku,
                () -> LocalBroadcastManager.getInstance(activity).sendBroadcast(new Intent(ACTION_UPDATE)));
    }
}
