/*
 * Drives the Epassi native module through a running app and checks how it opens the wallet app and
 * settles its JS promise. authorize starts the wallet through an intent that carries the client,
 * type and key, and then waits. The wallet's answer arrives as an activity result with request
 * code 73232 and a token extra. A token resolves the waiting call, a cancel or a missing token
 * rejects it with an error code, and any other request code is ignored. A token that arrives while
 * no call is waiting is kept and handed to the next call, and that call does not open the wallet.
 */
package com.norrerio

import android.app.Activity
import android.content.Intent
import com.velrelia.ride.JsPromise
import com.velrelia.ride.RunningApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EpassiModuleTest {
  private val running = RunningApp()
  /**
   * Looks up the module by its registered name in the running app.
   */
  private val epassi = running.module<EpassiModule>("Epassi")

  private fun walletAnswers(requestCode: Int, resultCode: Int, token: String?) {
    // Delivers the result to the current top activity as the wallet would; a null token puts a
    // null extra in the intent, which the module treats as a missing token.
    shadowOf(running.driver.top!!).callOnActivityResult(requestCode, resultCode, Intent().putExtra("epassi_wallet_token", token))
  }

  @Test
  fun authorizeOpensTheWalletAndResolvesWithItsToken() {
    val promise = JsPromise()
    epassi.authorize("c1", "sport", "key", promise)
    // Settling runs the main thread so that the started intent is recorded in driver.outside
    // before the test checks it.
    running.driver.settle()
    assertEquals("fi.epassi://wallet/c1?type=sport&api_key=key", running.driver.outside.single().dataString)

    walletAnswers(73232, Activity.RESULT_OK, "token-1")
    assertEquals(mapOf("success" to true, "token" to "token-1"), promise.map)
  }

  @Test
  fun aTokenWithNoCallWaitingGoesToTheNextCallWithoutOpeningTheWallet() {
    // The answer comes before any authorize call, so the module has no promise to settle and has
    // to keep the token.
    walletAnswers(73232, Activity.RESULT_OK, "token-2")
    val promise = JsPromise()
    epassi.authorize("c1", "sport", "key", promise)
    running.driver.settle()

    assertEquals(mapOf("success" to true, "token" to "token-2"), promise.map)
    assertEquals(emptyList<Intent>(), running.driver.outside)
  }

  @Test
  fun otherRequestCodesAreIgnoredAndACancelOrAMissingTokenEndsTheWaitingCall() {
    val cancelled = JsPromise()
    epassi.authorize("c1", "sport", "key", cancelled)
    // Request code 1 is not the wallet's code, so the pending promise must stay unsettled.
    walletAnswers(1, Activity.RESULT_OK, "other")
    assertFalse(cancelled.settled)
    walletAnswers(73232, Activity.RESULT_CANCELED, "cancelled")
    assertEquals(listOf(false, "EPASSI_CANCELLED"), listOf(cancelled.map["success"], cancelled.map["errorCode"]))

    val tokenless = JsPromise()
    epassi.authorize("c1", "sport", "key", tokenless)
    // RESULT_OK without a token is an error rather than a success with a null token.
    walletAnswers(73232, Activity.RESULT_OK, null)
    assertEquals(listOf(false, "EPASSI_NO_TOKEN"), listOf(tokenless.map["success"], tokenless.map["errorCode"]))

    // After the two failures the module still takes a new call, so each failure has cleared the
    // one that was waiting.
    val promise = JsPromise()
    epassi.authorize("c1", "sport", "key", promise)
    walletAnswers(73232, Activity.RESULT_OK, "token-3")
    assertEquals("token-3", promise.map["token"])
  }

  @Test
  fun aMissingWalletAppResolvesNotInstalled() {
    // Makes Robolectric reject intents that no installed activity resolves, so the wallet intent
    // cannot start.
    shadowOf(running.app).checkActivities(true)
    val promise = JsPromise()
    epassi.authorize("c1", "sport", "key", promise)

    // The promise has already settled with no settle call, so the failure is reported while
    // authorize is still running.
    assertEquals(false, promise.map["success"])
    assertEquals("EPASSI_NOT_INSTALLED", promise.map["errorCode"])
  }
}
