// Stand-in for the app store's billing service (not served here): no purchase is ever made through
// it, so every SKU answers "not purchased" unless a test marks it bought with setPurchasedForTest.
package billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class StoreBilling {

    private static final Set<String> purchased = new HashSet<>();

    public static synchronized boolean isPurchased(String sku) {
        return purchased.contains(sku);
    }

    /**
     * Answers the purchase flow on the main thread: the SKU stays as it was.
     */
    public static void launchPurchase(Activity activity, String sku, Runnable onAnswer) {
        new Handler(Looper.getMainLooper()).post(onAnswer);
    }

    /**
     * For tests only.
     */
    public static synchronized void setPurchasedForTest(String sku, boolean bought) {
        if (bought) purchased.add(sku);
        else purchased.remove(sku);
    }
}
