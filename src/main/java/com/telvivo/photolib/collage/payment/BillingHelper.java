/*
 * Wraps a Play Billing client for the pay screens. The constructor connects at once, and only a
 * successful connection sets ready, tells the listener onBillingClientReady and fetches the owned
 * purchases. Price queries fill two maps keyed by product id, ProductDetails from the newer API
 * and SkuDetails from the older one, and launchPurchase reads those maps, querying first on a
 * miss. Purchase lists from the store's purchase answer and from the owned-purchase query both go
 * through handlePurchases, which keeps the PURCHASED items, acknowledges them and passes them to
 * the listener.
 */
package com.telvivo.photolib.collage.payment;

import android.app.Activity;
import android.content.Intent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Play Billing for the pay screens: connects to the store, tells the listener when it is ready,
 * queries the prices, starts a purchase and hands the purchased items to the listener (the store's
 * answer to a purchase, and on connecting the purchases the account already owns). A purchase that
 * can't start (no store on the device, product unknown) is answered by the "receive_prime_failed"
 * broadcast; a finished one by "receive_prime_succee".
 */
public class BillingHelper implements PurchasesUpdatedListener {

    /**
     * Callbacks to the pay screen: the connection is ready, and the list of purchases that unlock.
     */
    public interface BillingListener {

        void onBillingClientReady();

        void onPurchasesUpdated(List<Purchase> purchases);
    }

    private Activity activity;
    private BillingListener listener;
    private BillingClient billingClient;
    /**
     * True only between a successful setup and a disconnect or destroy; every query and purchase
     * checks it first.
     */
    private boolean ready;
    private final Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    private final Map<String, SkuDetails> skuDetailsMap = new HashMap<>();

    public BillingHelper(Activity activity, BillingListener listener) {
        this.activity = activity;
        this.listener = listener;
        // enablePendingPurchases lets the store return purchases that are not paid yet;
        // handlePurchases holds them back until they are PURCHASED.
        billingClient = BillingClient.newBuilder(activity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // If setup does not answer OK, ready stays false, so queries return early and
                // launchPurchase broadcasts failure.
                if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                ready = true;
                if (BillingHelper.this.listener != null) {
                    BillingHelper.this.listener.onBillingClientReady();
                }
                // Owned purchases are fetched only once the client is ready, so the listener hears
                // onBillingClientReady before any owned list arrives.
                queryOwnedPurchases();
            }

            @Override
            public void onBillingServiceDisconnected() {
                // After a disconnect, ready stays false in this helper, so from then on purchases
                // broadcast failure and queries do nothing.
                ready = false;
            }
        });
    }

    /**
     * Needs a ready client, and decides whether launchPurchase asks for ProductDetails or for
     * SkuDetails.
     */
    public boolean isProductDetailsSupported() {
        return ready && billingClient.isFeatureSupported(BillingClient.FeatureType.PRODUCT_DETAILS)
                .getResponseCode() == BillingClient.BillingResponseCode.OK;
    }

    // Play Billing takes one product type per query, so the one-time products and the
    // subscriptions go in two queries; the listener gets each answer.
    public void queryProductDetails(List<String> inappIds, List<String> subsIds,
                                    ProductDetailsResponseListener responseListener) {
        queryProductDetails(BillingClient.ProductType.INAPP, inappIds, responseListener);
        queryProductDetails(BillingClient.ProductType.SUBS, subsIds, responseListener);
    }

    private void queryProductDetails(String productType, List<String> productIds,
                                     final ProductDetailsResponseListener responseListener) {
        // When it returns here, responseListener is never called, so a caller that waits for an
        // answer with an empty id list or before the connection is ready gets none.
        if (!ready || productIds == null || productIds.isEmpty()) {
            return;
        }
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(productId)
                    .setProductType(productType)
                    .build());
        }
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                            for (ProductDetails details : list) {
                                // Results are cached by product id for startBillingFlow; the
                                // answer is passed on even when it is not OK, so the caller sees
                                // failures too.
                                productDetailsMap.put(details.getProductId(), details);
                            }
                        }
                        if (responseListener != null) {
                            responseListener.onProductDetailsResponse(result, list);
                        }
                    }
                });
    }

    public void querySkuDetails(String skuType, List<String> skuIds,
                                final SkuDetailsResponseListener responseListener) {
        // Same early return as the product query: no callback when the helper is not ready or the
        // id list is empty.
        if (!ready || skuIds == null || skuIds.isEmpty()) {
            return;
        }
        billingClient.querySkuDetailsAsync(
                SkuDetailsParams.newBuilder().setType(skuType).setSkusList(skuIds).build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                            for (SkuDetails details : list) {
                                skuDetailsMap.put(details.getSku(), details);
                            }
                        }
                        if (responseListener != null) {
                            responseListener.onSkuDetailsResponse(result, list);
                        }
                    }
                });
    }

    /**
     * Opens the store's purchase sheet for the product; the product's details are queried first
     * when no price query has brought them yet.
     */
    public void launchPurchase(final String productId, String productType) {
        if (!ready) {
            sendPurchaseBroadcast("receive_prime_failed");
            return;
        }
        // A product whose details are already cached goes straight to the purchase sheet without
        // another query.
        if (productDetailsMap.containsKey(productId) || skuDetailsMap.containsKey(productId)) {
            startBillingFlow(productId);
            return;
        }
        List<String> ids = Collections.singletonList(productId);
        if (isProductDetailsSupported()) {
            queryProductDetails(productType, ids, new ProductDetailsResponseListener() {
                @Override
                public void onProductDetailsResponse(BillingResult result, List<ProductDetails> list) {
                    // The flow starts whatever the query returned; if the details are still
                    // missing, startBillingFlow broadcasts failure.
                    startBillingFlow(productId);
                }
            });
        } else {
            querySkuDetails(productType, ids, new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> list) {
                    startBillingFlow(productId);
                }
            });
        }
    }

    private void startBillingFlow(String productId) {
        if (billingClient == null || activity == null) {
            return;
        }
        BillingFlowParams.Builder params = BillingFlowParams.newBuilder();
        ProductDetails productDetails = productDetailsMap.get(productId);
        SkuDetails skuDetails = skuDetailsMap.get(productId);
        // ProductDetails wins over SkuDetails when both maps hold the id.
        if (productDetails != null) {
            BillingFlowParams.ProductDetailsParams.Builder productParams =
                    BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(productDetails);
            List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
            // Subscriptions need an offer token, and the first offer is used; one-time products
            // have no offers, so none is set.
            if (offers != null && !offers.isEmpty()) {
                productParams.setOfferToken(offers.get(0).getOfferToken());
            }
            params.setProductDetailsParamsList(Collections.singletonList(productParams.build()));
        } else if (skuDetails != null) {
            params.setSkuDetails(skuDetails);
        } else {
            sendPurchaseBroadcast("receive_prime_failed");
            return;
        }
        BillingResult result = billingClient.launchBillingFlow(activity, params.build());
        // Only a failure to open the sheet is broadcast here; the purchase result itself arrives
        // in onPurchasesUpdated.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            sendPurchaseBroadcast("receive_prime_failed");
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        // An OK answer with no list falls through to the failure broadcast, while a user cancel
        // broadcasts nothing at all.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            handlePurchases(purchases);
            sendPurchaseBroadcast("receive_prime_succee");
        } else if (code != BillingClient.BillingResponseCode.USER_CANCELED) {
            sendPurchaseBroadcast("receive_prime_failed");
        }
    }

    // The one-time products and the subscriptions the account owns, handed on in one list.
    private void queryOwnedPurchases() {
        // Filled by both callbacks, one after the other: the subscription query starts only after
        // the one-time answer, so the list is complete when it is handed on.
        final List<Purchase> owned = new ArrayList<>();
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                (inappResult, inappList) -> {
                    if (inappResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        owned.addAll(inappList);
                    }
                    // Stops if destroy ran while the first query was in flight.
                    if (billingClient == null) {
                        return;
                    }
                    billingClient.queryPurchasesAsync(
                            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                            (subsResult, subsList) -> {
                                if (subsResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    owned.addAll(subsList);
                                }
                                // The combined list is handed on through the activity's UI thread.
                                activity.runOnUiThread(() -> handlePurchases(owned));
                            });
                });
    }

    // Only purchases in the PURCHASED state unlock; pending ones wait for the store's next answer.
    private void handlePurchases(List<Purchase> purchases) {
        List<Purchase> purchased = new ArrayList<>();
        for (Purchase purchase : purchases) {
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                continue;
            }
            purchased.add(purchase);
            // The result of the acknowledgement is ignored, so a purchase whose acknowledgement
            // fails stays unacknowledged and is tried again the next time it passes through here,
            // for example on the next connect.
            if (!purchase.isAcknowledged() && billingClient != null) {
                billingClient.acknowledgePurchase(
                        AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                        ackResult -> {
                        });
            }
        }
        if (listener != null) {
            // The list can be empty when every purchase was pending or not yet paid.
            listener.onPurchasesUpdated(purchased);
        }
    }

    private void sendPurchaseBroadcast(String action) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(action);
        // Limiting the intent to this app's package keeps other apps from receiving the purchase
        // result.
        intent.setPackage(activity.getPackageName());
        activity.sendBroadcast(intent);
    }

    /**
     * After destroy, queries return at once and launchPurchase sends nothing, because ready is
     * false and activity is null.
     */
    public void destroy() {
        if (billingClient != null) {
            billingClient.endConnection();
            billingClient = null;
        }
        ready = false;
        listener = null;
        activity = null;
    }
}
