/*
 * Bridges the Nets PiA payment SDK to React Native JavaScript for card, stored-token, Paytrail and
 * MobilePay payments. initWithIdentifier stores merchant details, and each start call checks them.
 * A start call then sets the static callback and onCreated hooks on NetaxeptListenerActivity and
 * opens that activity, whose creation launches the SDK screen. When the SDK needs the payment
 * registered, the module stores the SDK's callback under the JS-supplied id and emits
 * "PaymentProcessCallback". JS must then call continueTransaction with that id. The final
 * ProcessResult reaches the hook's callback and settles the promise of the start call; a newer
 * start overwrites both hooks.
 */
package com.valdevo

import android.content.Intent
import android.net.Uri
import android.util.Pair
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule
import eu.nets.pia.PiaInterfaceConfiguration
import eu.nets.pia.PiaSDK
import eu.nets.pia.ProcessResult
import eu.nets.pia.card.CardPaymentRegistration
import eu.nets.pia.card.CardScheme
import eu.nets.pia.card.CardTokenPaymentRegistration
import eu.nets.pia.card.MerchantDetails
import eu.nets.pia.card.PaytrailPaymentRegistration
import eu.nets.pia.card.TransactionCallback
import eu.nets.pia.data.model.SchemeType
import eu.nets.pia.data.model.TokenCardInfo
import eu.nets.pia.wallets.CardDisplay
import eu.nets.pia.wallets.PaymentProcess
import eu.nets.pia.wallets.TokenizedCardPrompt
import eu.nets.pia.wallets.WalletPaymentRegistration
import eu.nets.pia.wallets.WalletURLCallback

class NetaxeptModule(
    val reactContext: ReactApplicationContext
) :
    ReactContextBaseJavaModule(reactContext) {

    /**
     * JavaScript looks the module up by this name, so it must match the name used on the JS side.
     */
    override fun getName(): String {
        return "Netaxept"
    }

    /**
     * Null until initWithIdentifier runs; while it is null, the card, token, Paytrail and
     * MobilePay start calls reject with NO_MERCHANT.
     */
    var merchantInfo: MerchantDetails? = null

    /**
     * Emits through the RCTDeviceEventEmitter, so JS listeners subscribe by eventName; params may
     * be null for an event without payload.
     */
    fun sendEvent(
        reactContext: ReactContext,
        eventName: String,
        params: WritableMap?
    ) {
        reactContext
            .getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, params)
    }

    /**
     * inTest picks both the SDK environment, TEST or PROD, and the test flag; appleMerchantId is
     * not read on Android. A second call replaces the stored details for all later transactions.
     */
    @ReactMethod
    fun initWithIdentifier(
        identifier: String,
        inTest: Boolean,
        appleMerchantId: String,
        promise: Promise
    ) {
        val merchantInfo = MerchantDetails(
            identifier, if (inTest) {
                PiaSDK.Environment.TEST
            } else {
                PiaSDK.Environment.PROD
            }, inTest
        )
        this.merchantInfo = merchantInfo
        // Echoes the stored merchant id and test flag back to JS, so the caller can confirm what
        // later transactions will use.
        promise.resolve(
                mapOf(
                    "merchantID" to merchantInfo.merchantID,
                    "isTest" to merchantInfo.isTest
                ).mapToBridge()
        )
    }

    @ReactMethod
    fun useCardScanner(enabled: Boolean, promise: Promise) {
        // The SDK flag is negative, so enabled true sets disableCardIO to false and enabled false
        // sets it to true.
        PiaInterfaceConfiguration.getInstance().disableCardIO = !enabled
        promise.resolve(null)
    }

    @ReactMethod
    fun getMerchantInfo(promise: Promise) {
        // Resolves with null, not an error, when initWithIdentifier has not been called yet.
        promise.resolve(this.merchantInfo?.let {
                mapOf(
                    "merchantID" to it.merchantID,
                    "isTest" to it.isTest
                ).mapToBridge()
        })
    }

    /**
     * Maps the JS transaction id to the SDK callback that waits for the backend registration;
     * continueTransaction reads it by the same id. No entry is removed in this module, and a
     * repeated id overwrites the earlier callback.
     */
    val transactionCallbacks: MutableMap<String, TransactionCallback> =
        mutableMapOf()

    @ReactMethod
    fun startCardTransaction(
        id: String,
        amount: Int,
        currency: String,
        promise: Promise
    ) {

        // Copied to a local so the null check smart-casts, since the property is a mutable var.
        val merchantInfo = this.merchantInfo
        if (merchantInfo == null) {
            promise.reject("NO_MERCHANT", "No merchant info")
            return
        }
        // The registration object runs when the SDK needs the payment registered; it passes the
        // user's store-card choice to JS as saveCard.
        val process = PaymentProcess.cardPayment(
            Pair(merchantInfo.merchantID, merchantInfo.environment),
            emptySet(),
            Pair(amount, currency),
            object : CardPaymentRegistration {
                override fun registerPayment(
                    shouldStoreCard: Boolean,
                    callbackWithTransaction: TransactionCallback
                ) {
                    // Stored before the event is sent, so a continueTransaction call that JS makes
                    // on receiving the event finds the callback.
                    transactionCallbacks[id] = callbackWithTransaction
                    sendEvent(
                        reactContext,
                        "PaymentProcessCallback",
                            mapOf(
                                "saveCard" to shouldStoreCard,
                                "id" to id
                            ).mapToBridge()
                    );
                }
            })
        // Only the final outcome settles the promise: Success resolves with the transaction id,
        // while Failure and Cancellation reject with separate codes.
        NetaxeptListenerActivity.callback = { result ->
            when (result) {
                is ProcessResult.Success -> {
                    promise.resolve(mapOf("transactionId" to result.transactionID).mapToBridge())
                }

                is ProcessResult.Failure -> {
                    promise.reject(
                        "TRANSACTION_FAILED",
                        "Transaction failed ${result.processError}"
                    )
                }

                is ProcessResult.Cancellation -> {
                    promise.reject("TRANSACTION_CANCELLED", "Transaction cancelled")
                }
            }
        }
        // The SDK screen is launched once the listener activity has been created
        NetaxeptListenerActivity.onCreated = {
            PiaSDK.startCardProcessActivity(
                NetaxeptListenerActivity.cardActivityResultLauncher,
                process,
                true
            )
        }
        // Must run after both hooks are assigned, because the listener activity's creation runs
        // onCreated, which starts the SDK screen.
        startListenerActivity(promise)
    }

    /**
     * Opens the listener activity, whose creation starts the SDK screen. With no current activity
     * no SDK screen can open, so the call is rejected at once.
     */
    private fun startListenerActivity(promise: Promise) {
        // The elvis returns the result of reject, so the method ends without opening any activity.
        val activity = currentActivity ?: return promise.reject("NO_ACTIVITY", "No current activity")
        activity.startActivity(Intent(activity, NetaxeptListenerActivity::class.java))
    }

    /**
     * JS sends the issuer as text, so it is mapped to a scheme before the token info is built.
     */
    private fun getTokenizedCardInfo(
        issuer: String,
        tokenId: String,
        expiryDate: String
    ): TokenCardInfo {
        val schemeId = mapToSchemeIdFromPaymentResponse(issuer)
        return TokenCardInfo(tokenId, schemeId, expiryDate, true)
    }

    /**
     * Matching ignores case and surrounding spaces: " Visa " gives VISA and "AmericanExpress"
     * gives AMEX. Any unlisted text, such as "diners" without the space, becomes OTHER.
     */
    private fun mapToSchemeIdFromPaymentResponse(issuer: String): SchemeType {
        return when (issuer.trim().lowercase()) {
            "visa" -> SchemeType.VISA
            "mastercard" -> SchemeType.MASTER_CARD
            "amex" -> SchemeType.AMEX
            "americanexpress" -> SchemeType.AMEX
            "dankort" -> SchemeType.DANKORT
            "diners club" -> SchemeType.DINERS_CLUB_INTERNATIONAL
            "sbusinesscard" -> SchemeType.SGROUP
            else -> SchemeType.OTHER
        }
    }

    /**
     * OTHER and any scheme not listed map to null, which startCardTokenTransaction turns into
     * WRONG_CARD_SCHEME.
     */
    private fun cardSchemeFrom(schemeType: SchemeType): CardScheme? {
        return when (schemeType) {
            SchemeType.VISA -> CardScheme.visa
            SchemeType.AMEX -> CardScheme.amex
            SchemeType.MASTER_CARD -> CardScheme.masterCard
            SchemeType.DINERS_CLUB_INTERNATIONAL -> CardScheme.dinersClubInternational
            SchemeType.DANKORT -> CardScheme.dankort
            SchemeType.JCB -> CardScheme.jcb
            SchemeType.MAESTRO -> CardScheme.maestro
            SchemeType.SGROUP -> CardScheme.sBusiness
            else -> null
        }
    }

    /**
     * Pays with a stored card token; an issuer that maps to no card scheme rejects the promise
     * before any screen opens.
     */
    @ReactMethod
    fun startCardTokenTransaction(
        id: String,
        amount: Int,
        currency: String,
        issuer: String,
        tokenId: String,
        expiryDate: String,
        promise: Promise
    ) {
        val merchantInfo = this.merchantInfo
        if (merchantInfo == null) {
            promise.reject("NO_MERCHANT", "No merchant info")
            return
        }

        val cardToken = getTokenizedCardInfo(
            issuer,
            tokenId,
            expiryDate
        )
        val cardScheme = cardSchemeFrom(cardToken.schemeId)
        if (cardScheme == null) {
            promise.reject("WRONG_CARD_SCHEME", "Wrong card scheme");
            return
        }

        // The scheme decides how the stored card is shown on the SDK's prompt.
        val cardDisplay = CardDisplay.card(cardScheme)
        val tokenCardPrompt = TokenizedCardPrompt.forAmount(
            Pair(amount, currency),
            true
        )

        val process = PaymentProcess.cardTokenPayment(
            Pair(merchantInfo.merchantID, merchantInfo.environment),
            cardToken.tokenId,
            cardToken.expiryDate,
            cardDisplay,
            tokenCardPrompt,
            object : CardTokenPaymentRegistration {
                override fun registerPayment(callbackWithTransaction: TransactionCallback) {
                    // Unlike the card flow, the event carries only the id, since a stored token
                    // offers no store-card choice.
                    transactionCallbacks[id] = callbackWithTransaction
                    sendEvent(
                        reactContext,
                        "PaymentProcessCallback",
                            mapOf(
                                "id" to id
                            ).mapToBridge()
                    );
                }
            });

        // Same outcome handling as the card flow, replacing any callback left by an earlier start.
        NetaxeptListenerActivity.callback = { result ->
            when (result) {
                is ProcessResult.Success -> {
                    promise.resolve(mapOf("transactionId" to result.transactionID).mapToBridge())
                }

                is ProcessResult.Failure -> {
                    promise.reject(
                        "TRANSACTION_FAILED",
                        "Transaction failed ${result.processError}"
                    )
                }

                is ProcessResult.Cancellation -> {
                    promise.reject("TRANSACTION_CANCELLED", "Transaction cancelled")
                }
            }
        }
        // Uses the listener activity's token launcher, not the card one.
        NetaxeptListenerActivity.onCreated = {
            PiaSDK.startCardProcessActivity(
                NetaxeptListenerActivity.cardTokenActivityResultLauncher,
                process,
                true
            )
        }

        startListenerActivity(promise)
    }


    /**
     * Unlike the card flows, the Paytrail payment is started inside onCreated and reads
     * this.merchantInfo again at that moment rather than the local checked here.
     */
    @ReactMethod
    fun startPaytrailTransaction(id: String, promise: Promise) {
        val merchantInfo = this.merchantInfo
        if (merchantInfo == null) {
            promise.reject("NO_MERCHANT", "No merchant info")
            return
        }
        // Success resolves with the transaction id; Failure and Cancellation reject with their own
        // codes.
        NetaxeptListenerActivity.callback = { result ->
            when (result) {
                is ProcessResult.Success -> {
                    promise.resolve(mapOf("transactionId" to result.transactionID).mapToBridge())
                }

                is ProcessResult.Failure -> {
                    promise.reject(
                        "TRANSACTION_FAILED",
                        "Transaction failed ${result.processError}"
                    )
                }

                is ProcessResult.Cancellation -> {
                    promise.reject("TRANSACTION_CANCELLED", "Transaction cancelled")
                }
            }
        }
        NetaxeptListenerActivity.onCreated = {
            PiaSDK.startPaytrailPayment(
                NetaxeptListenerActivity.paytrailActivityResultLauncher,
                Pair(this.merchantInfo!!.merchantID, this.merchantInfo!!.environment),
                object : PaytrailPaymentRegistration {
                    override fun registerPayment(callbackWithTransaction: TransactionCallback) {
                        transactionCallbacks[id] = callbackWithTransaction
                        sendEvent(
                            reactContext,
                            "PaymentProcessCallback",
                                mapOf(
                                    "id" to id
                                ).mapToBridge()
                        );
                    }
                })
        }
        startListenerActivity(promise)
    }

    /**
     * Wallet counterpart of transactionCallbacks, keyed by the same JS id; continueTransaction
     * checks both maps for every id.
     */
    val walletTransactionCallbacks: MutableMap<String, WalletURLCallback> =
        mutableMapOf()
    
    /**
     * Set only inside the MobilePay onCreated hook; reading it before that hook has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var walletPaymentRegistration: WalletPaymentRegistration
    
    @ReactMethod
    fun startMobilePayTransaction(id: String, promise: Promise) {
        val merchantInfo = this.merchantInfo
        if (merchantInfo == null) {
            promise.reject("NO_MERCHANT", "No merchant info")
            return
        }
        // Same outcome handling as the other flows; it settles the promise only after the wallet
        // round trip ends.
        NetaxeptListenerActivity.callback = { result ->
            when (result) {
                is ProcessResult.Success -> {
                    promise.resolve(mapOf("transactionId" to result.transactionID).mapToBridge())
                }

                is ProcessResult.Failure -> {
                    promise.reject(
                        "TRANSACTION_FAILED",
                        "Transaction failed ${result.processError}"
                    )
                }

                is ProcessResult.Cancellation -> {
                    promise.reject("TRANSACTION_CANCELLED", "Transaction cancelled")
                }
            }
        }
        // Labelled so the early exits leave only the hook; the hook receives an activity, which
        // mobilePay needs to build the process.
        NetaxeptListenerActivity.onCreated = setOnCreated@{ activity ->
            // mobilePay returns null when the MobilePay app is not available
            val mobilePay = PaymentProcess.mobilePay(this.merchantInfo?.isTest ?: false, activity)
            if (mobilePay == null) {
                promise.reject("MOBILE_PAY_NOT_INSTALLED", "Mobile Pay not installed")
                return@setOnCreated
            }
            // Its registration stores the wallet URL callback under id and asks JS to register the
            // payment with the same event as the card flows.
            walletPaymentRegistration = object : WalletPaymentRegistration {
                override fun registerPayment(callbackWithWalletURL: WalletURLCallback) {
                    walletTransactionCallbacks[id] = callbackWithWalletURL
                    sendEvent(
                        reactContext,
                        "PaymentProcessCallback",
                            mapOf(
                                "id" to id
                            ).mapToBridge()
                    );
                }
            }
            // A false return also rejects with MOBILE_PAY_NOT_INSTALLED, so JS sees one code for
            // both ways the wallet fails to start.
            if (!PiaSDK.initiateMobileWallet(
                    mobilePay,
                    walletPaymentRegistration
                )
            ) {
                promise.reject("MOBILE_PAY_NOT_INSTALLED", "Mobile Pay not installed")
                return@setOnCreated
            }
        }
        // Records the activity that was in front before the listener activity opens over it.
        NetaxeptListenerActivity.previousActivity = currentActivity
        startListenerActivity(promise)
    }

    /**
     * Android has no Apple Pay, so this always resolves false and startApplePayTransaction always
     * rejects.
     */
    @ReactMethod
    fun canUseApplePay(promise: Promise) {
        promise.resolve(false)
    }

    @ReactMethod
    fun startApplePayTransaction(id: String, promise: Promise) {
        promise.reject("APPLE_PAY_NOT_SUPPORTED", "Apple Pay is not supported on Android");
    }

    /**
     * Second half of the handshake: JS calls it with the id from the PaymentProcessCallback event
     * once its backend has registered the payment. With success false, the SDK receives a generic
     * NetaxeptError.
     */
    @ReactMethod
    fun continueTransaction(
        id: String,
        transactionId: String,
        redirectUrl: String,
        success: Boolean,
        promise: Promise
    ) {
        // The id is looked up in both maps, and each callback found is called; for a card id with
        // success true, the SDK gets transactionId and the parsed redirect URL.
        val transactionCallback = transactionCallbacks[id]
        if (transactionCallback != null) {
            if (success) {
                transactionCallback.successWithTransactionIDAndRedirectURL(
                    transactionId,
                    Uri.parse(redirectUrl)
                )
            } else {
                transactionCallback.failureWithError(NetaxeptError("Failed to make payment"))
            }
        }
        val walletURLCallback = walletTransactionCallbacks[id]
        if (walletURLCallback != null) {
            // Stored on the listener activity before the wallet callback is told, whether success
            // is true or false.
            NetaxeptListenerActivity.redirectURL = redirectUrl
            if (success) {
                walletURLCallback.successWithWalletURL(Uri.parse(redirectUrl))
            } else {
                walletURLCallback.failureWithError(NetaxeptError("Failed to make payment"))
            }
        }

        // Rejects only if neither map knew the id. Resolving means the SDK was informed, not that
        // the payment finished; the outcome arrives through the start call's promise.
        if (transactionCallback == null && walletURLCallback == null) {
            promise.reject("NO_CALLBACK", "No callback")
            return
        }
        promise.resolve(null)
    }
}
