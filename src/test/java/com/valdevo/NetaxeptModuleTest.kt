/*
 * Tests the Netaxept React Native module inside an app that RunningApp has started. Every step
 * runs one module method with a fresh JsPromise and then settles AndroidDriver, so the assertions
 * see any activity that the method started or finished. A payment start sends a
 * PaymentProcessCallback event to JavaScript, opens PaymentScreenActivity and leaves its promise
 * pending. A later continueTransaction with the same id then settles that promise and brings
 * MainActivity back on top. The PiaSDK flags answersPaid and mobilePayInstalled decide whether a
 * payment counts as paid and whether the wallet path is open, and unpaid() clears both after each
 * test.
 */
package com.valdevo

import android.content.Intent
import android.net.Uri
import com.facebook.react.bridge.ReadableMap
import com.velrelia.ride.JsPromise
import com.velrelia.ride.MainActivity
import com.velrelia.ride.RunningApp
import eu.nets.pia.PaymentScreenActivity
import eu.nets.pia.PiaInterfaceConfiguration
import eu.nets.pia.PiaSDK
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class NetaxeptModuleTest {
  private val running = RunningApp()
  private val driver = running.driver
  private val host = running.host
  /**
   * JUnit makes a new instance for every test method, so each test gets its own started app,
   * driver and module.
   */
  private val module = running.module<NetaxeptModule>("Netaxept")

  @After
  fun unpaid() {
    PiaSDK.answersPaid = false
    PiaSDK.mobilePayInstalled = false
  }

  /**
   * The module method runs as an extension on module, then settle runs what it queued. The promise
   * comes back for reading value, code or settled, and a payment that is still waiting shows
   * settled false.
   */
  private fun call(job: NetaxeptModule.(JsPromise) -> Unit) = JsPromise().also { module.job(it); driver.settle() }

  /**
   * Pairs each JavaScript event's name (argument 0) with its map (argument 1), and fails on a cast
   * if an event has other argument types. The list holds every event since the app started, not
   * only those from the last call.
   */
  private fun events() = host.currentReactContext.jsEvents.map { (it.second[0] as String) to (it.second[1] as ReadableMap).toHashMap() }

  private fun init() = call { initWithIdentifier("m-1", true, "apple", it) }

  @Test
  fun merchantIsNeededAndThenKept() {
    // No initWithIdentifier has run yet, so getMerchantInfo resolves null and every kind of
    // payment start is refused.
    assertNull(call { getMerchantInfo(it) }.value)
    assertEquals("NO_MERCHANT", call { startCardTransaction("o1", 100, "EUR", it) }.code)
    assertEquals("NO_MERCHANT", call { startCardTokenTransaction("o1", 100, "EUR", "visa", "t", "12/30", it) }.code)
    assertEquals("NO_MERCHANT", call { startPaytrailTransaction("o1", it) }.code)
    assertEquals("NO_MERCHANT", call { startMobilePayTransaction("o1", it) }.code)

    assertEquals(mapOf("merchantID" to "m-1", "isTest" to true), init().map)
    assertEquals(mapOf("merchantID" to "m-1", "isTest" to true), call { getMerchantInfo(it) }.map)
    // A second initWithIdentifier replaces the merchant rather than being refused, and an empty
    // last argument is still accepted.
    assertEquals(mapOf("merchantID" to "m-2", "isTest" to false), call { initWithIdentifier("m-2", false, "", it) }.map)
  }

  @Test
  fun aPaymentStartedWithNoCurrentActivityIsRejected() {
    init()
    // The merchant check passes here, so clearing the current activity is the only reason these
    // starts are rejected.
    host.currentReactContext.currentActivity = null
    assertEquals("NO_ACTIVITY", call { startCardTransaction("o1", 100, "EUR", it) }.code)
    assertEquals("NO_ACTIVITY", call { startCardTokenTransaction("o1", 100, "EUR", "visa", "t", "12/30", it) }.code)
    assertEquals("NO_ACTIVITY", call { startPaytrailTransaction("o1", it) }.code)
    assertEquals("NO_ACTIVITY", call { startMobilePayTransaction("o1", it) }.code)
  }

  @Test
  fun cardScannerSwitchIsInverted() {
    // The flag is inverted: false disables the card scanner, and true enables it again.
    call { useCardScanner(false, it) }
    assertTrue(PiaInterfaceConfiguration.getInstance().disableCardIO)
    assertTrue(call { useCardScanner(true, it) }.settled)
    assertEquals(false, PiaInterfaceConfiguration.getInstance().disableCardIO)
  }

  @Test
  fun paidCardPaymentResolvesWithTheTransactionId() {
    PiaSDK.answersPaid = true
    init()
    val payment = call { startCardTransaction("o1", 1000, "EUR", it) }
    // A card start sends saveCard true with the order id, while the token start in the test below
    // sends only the id.
    assertEquals(listOf("PaymentProcessCallback" to mapOf("saveCard" to true, "id" to "o1")), events())
    assertTrue(driver.top is PaymentScreenActivity)
    assertFalse(payment.settled)

    // continueTransaction settles its own promise at once, resolves the waiting payment with the
    // transaction id and closes the payment screen.
    assertTrue(call { continueTransaction("o1", "tx-1", "https://pay.example/tx-1", true, it) }.settled)
    assertEquals(mapOf("transactionId" to "tx-1"), payment.map)
    assertTrue(driver.top is MainActivity)
  }

  @Test
  fun unpaidPaymentIsCancelled() {
    init()
    val payment = call { startCardTransaction("o1", 1000, "EUR", it) }
    // answersPaid is false here, so even a true success flag ends the payment as cancelled.
    call { continueTransaction("o1", "tx-1", "https://pay.example/tx-1", true, it) }
    assertEquals("TRANSACTION_CANCELLED", payment.code)
    assertTrue(driver.top is MainActivity)
  }

  @Test
  fun tokenPaymentFailsWhenTheBackendFails() {
    init()
    val payment = call { startCardTokenTransaction("o2", 500, "EUR", "visa", "tok", "12/30", it) }
    assertEquals(listOf("PaymentProcessCallback" to mapOf("id" to "o2")), events())
    // With the success flag false the payment fails rather than being cancelled.
    call { continueTransaction("o2", "tx-2", "https://pay.example/tx-2", false, it) }
    assertEquals("TRANSACTION_FAILED", payment.code)
    assertTrue(driver.top is MainActivity)
  }

  @Test
  fun issuerMapsToACardSchemeOrIsRefusedBeforeAnyScreen() {
    init()
    // Issuers are matched without regard to case or surrounding spaces, and several spellings are
    // accepted. The issuer also serves as the order id, so each pass of the loop has its own
    // callback.
    listOf("visa", " MasterCard ", "AMEX", "americanexpress", "dankort", "Diners Club", "sbusinesscard").forEach { issuer ->
      val payment = call { startCardTokenTransaction(issuer, 500, "EUR", issuer, "tok", "12/30", it) }
      assertTrue(issuer, driver.top is PaymentScreenActivity)
      call { continueTransaction(issuer, "tx", "https://pay.example/tx", false, it) }
      assertEquals(issuer, "TRANSACTION_FAILED", payment.code)
    }
    // Unknown issuers, including the empty string, are rejected before any screen opens. "diners"
    // alone is refused, while "Diners Club" is accepted.
    listOf("discover", "diners", "").forEach { issuer ->
      assertEquals(issuer, "WRONG_CARD_SCHEME", call { startCardTokenTransaction("o", 500, "EUR", issuer, "tok", "12/30", it) }.code)
      assertTrue(driver.top is MainActivity)
    }
  }

  @Test
  fun paidPaytrailPaymentResolvesWithTheTransactionId() {
    PiaSDK.answersPaid = true
    init()
    val payment = call { startPaytrailTransaction("o3", it) }
    assertEquals(listOf("PaymentProcessCallback" to mapOf("id" to "o3")), events())
    call { continueTransaction("o3", "tx-3", "https://pay.example/tx-3", true, it) }
    assertEquals(mapOf("transactionId" to "tx-3"), payment.map)
  }

  @Test
  fun mobilePayOpensTheWalletAndSucceedsOnItsReturn() {
    init()
    // Without the wallet installed, the start is rejected at once and nothing opens.
    assertEquals("MOBILE_PAY_NOT_INSTALLED", call { startMobilePayTransaction("o4", it) }.code)

    PiaSDK.mobilePayInstalled = true
    val payment = call { startMobilePayTransaction("o5", it) }
    assertEquals(listOf("PaymentProcessCallback" to mapOf("id" to "o5")), events())
    // For the wallet, the transaction id is empty and the URL is one that no activity of the app
    // handles. It therefore lands in driver.outside, and the payment keeps waiting.
    call { continueTransaction("o5", "", "wallet://pay/o5", true, it) }
    assertEquals(listOf("wallet://pay/o5"), driver.outside.map { it.dataString })
    assertFalse(payment.settled)

    // Only the app's return URI carrying status ok resolves the payment, with the fixed
    // transactionId WALLET.
    driver.deliver(Intent(Intent.ACTION_VIEW, Uri.parse("velreliaride://piasdk?status=ok")))
    assertEquals(mapOf("transactionId" to "WALLET"), payment.map)
    assertTrue(driver.top is MainActivity)
  }

  @Test
  fun failedWalletRegistrationIsCancelled() {
    PiaSDK.mobilePayInstalled = true
    init()
    val payment = call { startMobilePayTransaction("o6", it) }
    // On the wallet path, a false flag with an empty URL cancels the payment instead of failing
    // it.
    call { continueTransaction("o6", "", "", false, it) }
    assertEquals("TRANSACTION_CANCELLED", payment.code)
  }

  @Test
  fun applePayIsNotOnAndroid() {
    // Neither call needs initWithIdentifier, because both answer the same way with or without a
    // merchant.
    assertEquals(false, call { canUseApplePay(it) }.value)
    assertEquals("APPLE_PAY_NOT_SUPPORTED", call { startApplePayTransaction("o7", it) }.code)
  }

  @Test
  fun continueNeedsAKnownIdAndAnswersBothCallbacksOfAnId() {
    // An id that no payment start registered is rejected with NO_CALLBACK.
    assertEquals("NO_CALLBACK", call { continueTransaction("none", "tx", "https://pay.example/tx", true, it) }.code)

    PiaSDK.mobilePayInstalled = true
    init()
    call { startCardTransaction("both", 1000, "EUR", it) }
    val screen = driver.top as PaymentScreenActivity
    // A card payment and a wallet payment are started under the same id. One continueTransaction
    // then answers both: its own promise resolves null, the card screen is finishing, and the
    // wallet URL goes out.
    call { startMobilePayTransaction("both", it) }
    val answer = call { continueTransaction("both", "tx", "wallet://pay/both", true, it) }
    assertTrue(answer.settled)
    assertNull(answer.value)
    assertTrue(screen.isFinishing)
    assertEquals(listOf("wallet://pay/both"), driver.outside.map { it.dataString })
  }
}
