/*
 * Robolectric tests of BillingManager against the billing stub. That stub connects and answers
 * within the constructor call, so prices and held purchases can be checked right after
 * construction.
 */
package com.lorvoTor.FindThePresident;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.TestStore;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).get();

    @After
    public void emptyStore() {
        TestStore.empty();
    }

    @Test
    public void connectingBuildsThePriceListAndMarksWhatTheStoreDoesNotHold() {
        BillingManager billing = new BillingManager(activity);

        // The prices of the products found in the catalogue are joined, each followed by a bar.
        // Products the store does not hold stay at -1.
        assertEquals("$0.99|$1.99|", billing.getPriceList());
        assertEquals(-1, billing.inapp1_state);
        assertEquals(-1, billing.inapp3_state);
        assertEquals(-1, billing.inapp4_state);
    }

    @Test
    public void connectingRestoresHeldPurchasesAcknowledgingThoseNotYetAcknowledged() {
        TestStore.hold("com.lorvotor.findthepresident.inapp_no_ads", true);
        // Only this purchase starts unacknowledged. The test checks that connecting acknowledges
        // it, and that it maps to inapp4 while no_ads maps to inapp1.
        Purchase barack = TestStore.hold("com.lorvotor.findthepresident.inapp_barack", false);

        BillingManager billing = new BillingManager(activity);

        assertEquals(1, billing.inapp1_state);
        assertEquals(-1, billing.inapp3_state);
        assertEquals(1, billing.inapp4_state);
        assertTrue(barack.isAcknowledged());
    }
}
