/*
 * Connects to Google Play Billing as soon as it is built. Once setup reports OK, it loads details
 * for every GemProduct and consumes any in-app purchases the user already owns. Purchases made
 * through launchBillingFlow reach onPurchasesUpdated through the client listener and then go
 * through consumeAsync, and each consume outcome is reported to Callback. productDetailsList is
 * shared state that only a successful details query sets, and launchBillingFlow returns early
 * until it is set, so a purchase cannot start before setup and that query have finished.
 */
package app.billing

import android.app.Activity
import android.content.Context
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import common.GemProduct

/**
 * A manager class for handling in-app billing operations.
 * This class is responsible for connecting to the Google Play Billing service,
 * fetching product details, and handling purchase updates.
 *
 * @property context The context; it must be an [Activity] when a billing flow is launched.
 * @property callback The callback to handle billing events.
 */
class BillingManager(
    private val context: Context,
    private val callback: Callback
) : PurchasesUpdatedListener {

    /**
     * Assigned in startBillingConnection, which init calls, so it is set before any other member
     * can use it.
     */
    private lateinit var billingClient: BillingClient
    /**
     * Stays null until a details query returns OK, and launchBillingFlow treats null as not ready.
     */
    private var productDetailsList: List<ProductDetails>? = null

    init {
        // Every new instance builds and connects its own BillingClient.
        startBillingConnection()
    }

    /**
     * Queries for all in-app purchases.
     */
    private fun queryInAppPurchases() {
        // Uses the same one-time product type as queryProductDetails, so the owned-purchase query
        // covers the same kind of products.
        val queryPurchasesParams = QueryPurchasesParams
            .newBuilder()
            .setProductType("inapp")
            .build()

        // Only called from the OK branch of onBillingSetupFinished, so the client is connected
        // when this query runs.
        billingClient.queryPurchasesAsync(queryPurchasesParams) { result, list ->
            handlePurchasesResult(result, list)
        }
    }

    /**
     * Handles the result of a purchase query.
     * Consumes each completed purchase for which [Purchase.isAcknowledged] is false.
     *
     * @param result The result of the purchase query.
     * @param purchases The list of purchases.
     */
    private fun handlePurchasesResult(result: BillingResult, purchases: List<Purchase>) {
        // Response code 0 is OK; any other code drops the list without calling the Callback.
        if (result.responseCode == 0) {
            purchases.forEach {
                // A purchase that is PURCHASED and not acknowledged is consumed, while a PENDING
                // one is skipped until a later query finds it PURCHASED.
                if (it.isAcknowledged.not() && isPurchased(it)) {
                    consumePurchase(it)
                }
            }
        }
    }

    /**
     * Pending one-time purchases are enabled on the client, so a purchase can arrive in PENDING
     * state, and this returns false for it.
     */
    private fun isPurchased(purchase: Purchase): Boolean =
        purchase.purchaseState == Purchase.PurchaseState.PURCHASED

    /**
     * Consumes a purchase.
     *
     * @param purchase The purchase to consume.
     */
    private fun consumePurchase(purchase: Purchase) {
        // Consumption is keyed by the purchase token alone.
        val consumeParams = ConsumeParams.newBuilder()
            .setPurchaseToken(purchase.purchaseToken)
            .build()

        // The lambda captures the original Purchase so the Callback receives the whole purchase
        // rather than just the token passed here.
        billingClient.consumeAsync(consumeParams) { result, token ->
            onConsumeResult(purchase, result, token)
        }
    }

    /**
     * Called when a purchase has been consumed.
     *
     * @param purchase The purchase that was consumed.
     * @param billingResult The result of the consume operation.
     * @param purchaseToken The purchase token of the consumed purchase.
     */
    private fun onConsumeResult(
        purchase: Purchase,
        billingResult: BillingResult,
        purchaseToken: String
    ) {
        val responseCode = billingResult.responseCode

        // Every non-zero code becomes a bare onFailure, which does not say which purchase failed.
        when (responseCode) {
            0 -> {
                callback.onPurchaseConsumed(purchase)
            }
            else -> {
                callback.onFailure()
            }
        }
    }

    /**
     * Queries for product details.
     */
    private fun queryProductDetails() {
        // Builds one Product entry per GemProduct constant, so three constants give three entries
        // in a single query.
        val products = GemProduct.values()
            .map {
                QueryProductDetailsParams.Product
                    .newBuilder()
                    .setProductId(it.productId)
                    .setProductType("inapp")
                    .build()
            }

        val queryProductDetailsParams = QueryProductDetailsParams
            .newBuilder()
            .setProductList(products)
            .build()

        billingClient.queryProductDetailsAsync(queryProductDetailsParams) { result, list ->
            onProductDetailsResult(result, list)
        }
    }

    /**
     * Called when the product details have been loaded.
     *
     * @param result The result of the product details query.
     * @param productDetails The list of product details.
     */
    private fun onProductDetailsResult(
        result: BillingResult,
        productDetails: List<ProductDetails>
    ) {
        // A non-OK result leaves productDetailsList as it was, so launchBillingFlow keeps
        // returning early if no query has ever succeeded.
        when (result.responseCode) {
            0 -> {
                productDetailsList = productDetails
                // productDetailsList was assigned just above, so the emptyList fallback is never
                // taken.
                callback.onProductDetailsLoaded(productDetailsList ?: emptyList())
            }
            else -> {
            }
        }
    }

    /**
     * Starts the connection to the billing client.
     */
    private fun startBillingConnection() {
        // The listener set here is what delivers billing-flow results, through
        // dispatchPurchasesUpdate to onPurchasesUpdated.
        billingClient = BillingClient
            .newBuilder(context)
            .enablePendingPurchases(
                PendingPurchasesParams
                    .newBuilder()
                    .enableOneTimeProducts()
                    .build()
            )
            .setListener { billingResult, list ->
                dispatchPurchasesUpdate(billingResult, list)
            }
            .build()


        // The connection finishes asynchronously, and both queries are issued only once setup
        // returns OK.
        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(result: BillingResult) {
                when (result.responseCode) {
                    0 -> {
                        // The two queries run independently and their results can arrive in either
                        // order.
                        queryProductDetails()
                        queryInAppPurchases()
                    }
                    else -> {
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    private fun dispatchPurchasesUpdate(billingResult: BillingResult, list: List<Purchase>?) {
        onPurchasesUpdated(billingResult, list)
    }

    /**
     * Code 0 is OK and code 1 is the user cancelling. For example, OK with one PENDING and one
     * PURCHASED purchase consumes only the second.
     */
    override fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        when {
            result.responseCode == 0 && purchases != null -> purchases
                .filter(::isPurchased)
                .forEach(::consumePurchase)
            // OK with a null list does not match the first branch, and because 0 is not 1 it is
            // reported here as a failure.
            result.responseCode != 1 -> {
                // Any failure other than the user canceling the billing flow.
                callback.onFailure()
            }
            else -> {
                // User canceled the billing flow.
            }
        }
    }

    /**
     * Launches the billing flow for a specific product.
     *
     * @param productId The product ID of the product to purchase.
     */
    fun launchBillingFlow(productId: String) {
        // Returns with no callback when the product details have not loaded yet.
        val productDetails = productDetailsList ?: return

        // Linear search by product id over the list from the last successful details query.
        val selectedProduct = productDetails
            .firstOrNull {
                it.productId == productId
            }

        if (selectedProduct != null) {
            val productDetailsParamsList = BillingFlowParams
                .newBuilder()
                .setProductDetailsParamsList(
                    listOf(
                        BillingFlowParams.ProductDetailsParams
                            .newBuilder()
                            .setProductDetails(selectedProduct)
                            .build()
                    )
                )
                .build()

            // The purchase outcome is not returned here; it arrives later through
            // onPurchasesUpdated.
            billingClient.launchBillingFlow(context as Activity, productDetailsParamsList)
        } else {
            // The id is not among the loaded details, for example one that is not a GemProduct
            // productId.
            callback.onFailure()
        }
    }

    /**
     * A callback interface for handling billing events.
     */
    interface Callback {
        /**
         * Called when product details have been loaded.
         *
         * @param productDetails The list of product details.
         */
        fun onProductDetailsLoaded(productDetails: List<ProductDetails>)

        /**
         * Called when a purchase has been consumed.
         *
         * @param purchase The purchase that was consumed.
         */
        fun onPurchaseConsumed(purchase: Purchase)

        /**
         * Called when a billing error occurs.
         */
        fun onFailure()
    }
}
