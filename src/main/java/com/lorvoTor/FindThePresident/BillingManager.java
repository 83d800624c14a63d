/*
 * Sells and tracks in-app products through the Play Billing client for one Activity. The
 * constructor registers this object as the purchase listener and connects. A successful setup
 * queries product details, builds the price string and then checks items already owned. Results
 * land in public fields (the `details_*` objects, the `inapp*_state` values and `listprice`) from
 * asynchronous billing callbacks, and other code reads them. Purchases made through
 * `startPurchaseFlow` come back in `onPurchasesUpdated`, which either acknowledges a one-time item
 * or consumes the token pack. `queryAlreadyPurchased` and `startPurchaseFlow` do nothing useful
 * until product details have loaded.
 */
package com.lorvoTor.FindThePresident;

import android.app.Activity;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class BillingManager implements PurchasesUpdatedListener {

    /**
     * Passed to `launchBillingFlow`, which needs an Activity to show the purchase sheet.
     */
    private final   Activity    mActivity;
    private final   BillingClient mBillingClient;
    /**
     * Set to this in the constructor, so the anonymous setup listener can call `getProducts` on
     * the manager.
     */
    private         BillingManager  mBillingManager = null;

    private final int iNbInapp = 2; // remove ADS + 10 tokens
    private final String item_inapp1 = "com.lorvotor.findthepresident.inapp_no_ads";
    private final String item_inappc2 = "com.lorvotor.findthepresident.inapp_10tokens"; // consumable
    private final String item_inapp3 = "com.lorvotor.findthepresident.inapp_donald";
    private final String item_inapp4 = "com.lorvotor.findthepresident.inapp_barack";
    /**
     * Each one is filled by the `getProducts` response when the returned SKU matches, and stays
     * null until then; `startPurchaseFlow` treats null as "not connected yet".
     */
    public SkuDetails details_inapp1 = null;
    public SkuDetails details_inappc2= null;
    public SkuDetails details_inapp3= null;
    public SkuDetails details_inapp4= null;

    /**
     * Besides 1, the states use 0 for "not checked yet" and -1 for "not in the owned list seen by
     * `queryAlreadyPurchased`"; a later acknowledgement or an ITEM_ALREADY_OWNED launch result
     * turns them into 1.
     */
    public int inapp1_state = 0; // 1:purchased
    /**
     * Only the consume callback writes this, setting it to 1; nothing in this class resets it.
     */
    public int inappc2_state = 0;
    public int inapp3_state = 0;
    public int inapp4_state = 0;

    /**
     * Written by `handlePurchaseConsumable` just before `consumeAsync` and read in its callback: 2
     * for the token pack, -1 for anything else. It is shared by all consumes, so the callback sees
     * the most recent value.
     */
    public int inappconsume = -1;
    /**
     * Prices joined in a fixed order, each followed by '|'; it stays empty until product details
     * arrive.
     */
    public String listprice = "";

    /**
     * Becomes 1 when the service disconnects, so `checkServiceConnection` knows to reconnect;
     * `startServiceConnection` clears it.
     */
    public int mRestartservice = 0;

    /**
     * Construction starts the connection at once, so the product query and the owned-items check
     * run asynchronously soon after. Pending purchases are enabled on the client.
     */
    public BillingManager(Activity   activity) {

        mActivity = activity;
        mBillingManager = this;
        System.out.println("BillingManager init");

        mBillingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        startServiceConnection();
    }

    public void startServiceConnection() {

        mRestartservice = 0;
        // On OK setup this loads products, which in turn triggers the owned-items query. A failed
        // setup is only logged and is not retried here.
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK) {
                    System.out.println("BillingManager onBillingSetupFinished" + billingResult);
                    mBillingManager.getProducts();
                } else {
                    System.out.println("BillingManager error onBillingSetupFinished" + billingResult);
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                System.out.println("BillingManager onBillingServiceDisconnected()");
                mRestartservice = 1;
            }
        });
    }

    /**
     * Reconnects when a disconnect was recorded or the client reports not ready; otherwise it does
     * nothing.
     */
    public void checkServiceConnection() {
        if( mRestartservice == 1 || !mBillingClient.isReady() )
            startServiceConnection();
    }

    /**
     * Asks for INAPP details of the SKUs in the list. Every result is handled in the callback,
     * which may run after this method returns.
     */
    public void getProducts() {

        List<String> skuList = new ArrayList<> ();
        skuList.add(item_inapp1);
        skuList.add(item_inappc2);

        final SkuDetailsParams.Builder builder = SkuDetailsParams.newBuilder();
        builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        System.out.println("BillingManager NEW querySkuDetailsAsync");

        mBillingClient.querySkuDetailsAsync(builder.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse( BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                        System.out.println("BillingManager onSkuDetailsResponse:" + billingResult);
                        // On a non-OK result or a null list, the earlier details, price string and
                        // states are all kept, and no owned-items check runs.
                        if( billingResult.getResponseCode() ==  BillingClient.BillingResponseCode.OK && skuDetailsList!=null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                System.out.println("BillingManager NEW INAPP:");
                                System.out.println(skuDetails.getSku());
                                System.out.println(skuDetails.getTitle());
                                System.out.println(skuDetails.getDescription());
                                System.out.println(skuDetails.getPrice());
                                System.out.println(skuDetails.getType());
                                if( skuDetails.getSku().equals(item_inapp1)) {
                                    details_inapp1 = skuDetails;
                                } else if (skuDetails.getSku().equals(item_inappc2)) {
                                    details_inappc2 = skuDetails;
                                } else if (skuDetails.getSku().equals(item_inapp3)) {
                                    details_inapp3 = skuDetails;
                                } else if (skuDetails.getSku().equals(item_inapp4)) {
                                    details_inapp4 = skuDetails;
                                }
                            }
                            // The nesting appends a price only when every earlier one is present,
                            // so positions never shift. For example, details for inapp1 and
                            // inappc2 give "p1|p2|". If inapp1 is missing, `listprice` keeps its
                            // previous value.
                            if(details_inapp1 != null) {
                                listprice = (details_inapp1.getPrice()+"|");
                                if (details_inappc2 != null) {
                                    listprice += (details_inappc2.getPrice() + "|");
                                    if (details_inapp3 != null) {
                                        listprice += (details_inapp3.getPrice() + "|");
                                        if (details_inapp4 != null) {
                                            listprice += (details_inapp4.getPrice() + "|");
                                        }
                                    }
                                }
                            }

                            // This runs after the details are stored, because
                            // `queryAlreadyPurchased` returns early while `details_inapp1` is
                            // null.
                            queryAlreadyPurchased();
                        }
                    }
                });

    }

    public String getPriceList() {

        return listprice;
    }

    /**
     * Reads the client's owned INAPP purchases synchronously. Each one goes through
     * `handlePurchase`, which acknowledges it or sets its state to 1. Any of the three one-time
     * items absent from the list is marked -1. Example: if the list holds only inapp1, then
     * `r_donald` and `r_barack` stay 1, so `inapp3_state` and `inapp4_state` become -1.
     */
    public void queryAlreadyPurchased() {

        if( mBillingClient == null )
            return;
        if( details_inapp1 == null ) // init not yet
            return;
        Purchase.PurchasesResult purchasesResult = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult == null )
            return;
        // Each flag starts at 1, meaning "not seen", and is cleared when a purchase with the
        // matching SKU appears in the loop.
        int r_ads = 1;
        int r_donald = 1;
        int r_barack = 1;
        for (Purchase purchase : purchasesResult.getPurchasesList()) {
            System.out.println("BillingManager query SKU: " + purchase.getSku() + " purchaseToken: " + purchase.getPurchaseToken());
            handlePurchase(purchase);
            if( purchase.getSku().equals(item_inapp1)) {
                r_ads = 0;
            } else if( purchase.getSku().equals(item_inapp3)) {
                r_donald = 0;
            } else if( purchase.getSku().equals(item_inapp4)) {
                r_barack = 0;
            }
        }

        // An item that was present but not yet acknowledged keeps its state until the
        // acknowledgement callback sets it to 1.
        if(r_ads == 1)
            inapp1_state = -1;
        if(r_donald == 1)
            inapp3_state = -1;
        if(r_barack == 1)
            inapp4_state = -1;
    }

    /**
     * Null details mean the product query has not completed. In that case it only requests a
     * reconnect and returns, so the caller has to try again later. The purchase outcome arrives in
     * `onPurchasesUpdated`.
     */
    public void startPurchaseFlow(final SkuDetails details_inapp) {
        if(details_inapp == null) {
            System.out.println("BillingManager Cant connect InApp server. Please retry.");
            checkServiceConnection();
            return;
        }

        System.out.println("BillingManager Starting purchaseflow...");

        // connect to purchase service
        startServiceConnectionIfNeeded(new Runnable() {
            @Override
            public void run() {

                // open purchase bottom flow
                BillingFlowParams billingFlowParams = BillingFlowParams
                        .newBuilder()
                        .setSkuDetails(details_inapp)
                        .build();

                BillingResult responseCode = mBillingClient.launchBillingFlow(mActivity, billingFlowParams);
                System.out.println("BillingManager launchBillingFlow:" + responseCode.getResponseCode() + ":" + details_inapp.getSku());
                // For an already-owned item the launch result itself records ownership, without
                // waiting on `onPurchasesUpdated`.
                if( responseCode.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    if( details_inapp.getSku().equals(item_inapp1)) {
                        inapp1_state = 1;
                        System.out.println("BillingManager ALR PURCHASED inapp1_state");
                    } else if( details_inapp.getSku().equals(item_inapp3)) {
                        inapp3_state = 1;
                        System.out.println("BillingManager ALR PURCHASED inapp3_state");
                    } else if( details_inapp.getSku().equals(item_inapp4)) {
                        inapp4_state = 1;
                        System.out.println("BillingManager ALR PURCHASED inapp4_state");
                    }
                }
            }
        });
    }

    /**
     * Runs the action right away when the client is ready, or otherwise after a successful
     * reconnect. On a failed setup or a disconnect the action is dropped, and `mRestartservice` is
     * left unchanged.
     */
    private void startServiceConnectionIfNeeded(final Runnable executeOnSuccess) {
        if (mBillingClient.isReady()) {
            if (executeOnSuccess != null) {
                executeOnSuccess.run();
            }
        } else {
            mBillingClient.startConnection(new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        System.out.println("BillingManager onBillingSetupFinished()2 response: " + billingResult);
                        if (executeOnSuccess != null) {
                            // The billing client is ready.
                            executeOnSuccess.run();
                        }
                    } else {
                        System.out.println("BillingManager onBillingSetupFinished()2 error code: " + billingResult);
                    }
                }
                @Override
                public void onBillingServiceDisconnected() {
                    System.out.println("BillingManager onBillingServiceDisconnected()2");
                }
            });
        }
    }

    /**
     * Sends the token pack to the consume path and every other SKU to the acknowledge path. A
     * cancel is only logged, and other error codes are ignored.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult,
                                   List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                System.out.println("BillingManager Purchased SKU: " + purchase.getSku() + " purchaseToken: " + purchase.getPurchaseToken());
                if(purchase.getSku().equals(item_inappc2)) {
                    handlePurchaseConsumable(purchase);
                } else {
                    handlePurchase(purchase);
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            System.out.println("BillingManager billingResult CANCELED");
        }
    }

    /**
     * One listener per one-time item, so the state of the right item is set when
     * `acknowledgePurchase` answers; the result code is not read.
     */
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener1 = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            System.out.println("BillingManager Purchase acknowledged inapp1_state");
            inapp1_state = 1;
        }
    };
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener3 = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            System.out.println("BillingManager Purchase acknowledged inapp3_state");
            inapp3_state = 1;
        }
    };
    AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener4 = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            System.out.println("BillingManager Purchase acknowledged inapp4_state");
            inapp4_state = 1;
        }
    };

    /**
     * Only PURCHASED purchases are handled, so a pending purchase leaves its state unchanged. An
     * unacknowledged purchase is acknowledged first and its state is set in that callback. An
     * acknowledged one sets the state directly. SKUs outside the three one-time items, such as the
     * token pack, pass through untouched.
     */
    void handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() ==  Purchase.PurchaseState.PURCHASED) {
            if (!purchase.isAcknowledged()) {
                // the state is set once the acknowledgement response arrives
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                if(purchase.getSku().equals(item_inapp1)) {
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener1);
                } else if (purchase.getSku().equals(item_inapp3)) {
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener3);
                } else if (purchase.getSku().equals(item_inapp4)) {
                    mBillingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener4);
                }
            } else {
                if(purchase.getSku().equals(item_inapp1)) {
                    inapp1_state = 1;
                    System.out.println("BillingManager PURCHASED inapp1_state");
                } else if (purchase.getSku().equals(item_inapp3)) {
                    inapp3_state = 1;
                    System.out.println("BillingManager PURCHASED inapp3_state");
                } else if (purchase.getSku().equals(item_inapp4)) {
                    inapp4_state = 1;
                    System.out.println("BillingManager PURCHASED inapp4_state");
                }
            }
        }
    }

    /**
     * Consumes by purchase token so the token pack can be bought again. The callback sets
     * `inappc2_state` only when the result is OK and the marker is 2.
     */
    void handlePurchaseConsumable(Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    System.out.println("BillingManager PURCHASED CONSUM" + purchaseToken);
                    if( inappconsume == 2 ) {
                        inappc2_state = 1;
                    } else {
                        System.out.println("BillingManager ERROR PURCHASED CONSUM INAPP" + inappconsume);
                    }
                }
            }
        };

        // The marker has to be set before `consumeAsync`, because the callback reads it instead of
        // the SKU.
        if(purchase.getSku().equals(item_inappc2)) {
            inappconsume = 2;
        } else {
            inappconsume = -1;
        }
        mBillingClient.consumeAsync(consumeParams, listener);
    }

}
