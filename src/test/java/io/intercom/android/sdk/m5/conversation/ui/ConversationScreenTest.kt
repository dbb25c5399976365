/*
 * Renders ConversationScreen in a ComposeView on a ComponentActivity started through
 * AndroidDriver, with a ConversationViewModel that records each call in calls as a list of its
 * name and arguments. Tests reach the screen's callbacks through ConversationParts.content and
 * bottomBar, which are expected to be set once show() has settled the composition. They read the
 * screen through the View tree. Each test checks both what the view model was asked to do and what
 * stays visible.
 */
package io.intercom.android.sdk.m5.conversation.ui

import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.compose.ui.platform.ComposeView
import com.velrelia.ride.AndroidDriver
import io.intercom.android.sdk.blocks.lib.models.Block
import io.intercom.android.sdk.m5.conversation.ConversationViewModel
import io.intercom.android.sdk.m5.conversation.GalleryPreviewActivity
import io.intercom.android.sdk.m5.conversation.states.AttributeData
import io.intercom.android.sdk.m5.conversation.states.ConversationUiState
import io.intercom.android.sdk.m5.conversation.states.NetworkState
import io.intercom.android.sdk.m5.conversation.states.PendingMessage
import io.intercom.android.sdk.m5.conversation.ui.components.composer.ComposerInputType
import io.intercom.android.sdk.m5.conversation.ui.components.composer.MediaData
import io.intercom.android.sdk.models.Attribute
import io.intercom.android.sdk.models.Part
import io.intercom.android.sdk.models.ReplyOption
import io.intercom.android.sdk.ui.ReplySuggestion
import java.io.ByteArrayInputStream
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ConversationScreenTest {
  private val app = RuntimeEnvironment.getApplication()
  private val driver = AndroidDriver(app)
  /**
   * Set by show(), so shownTexts and tap throw before show() has run.
   */
  private lateinit var view: ComposeView

  private fun show(networkState: NetworkState = NetworkState.Connected): ConversationViewModel {
    // Default network state is Connected, which shows no snackbar.
    val viewModel = ConversationViewModel(ConversationUiState.Content(networkState))
    val activity = driver.start(ComponentActivity::class.java)
    view = ComposeView(activity)
    activity.setContentView(view)
    view.setContent {
      ConversationScreen(viewModel, onBackClick = {}, onNewConversationClicked = {}, navigateToTicketDetail = {}, onCreateTicket = {})
    }
    // Settles so the composition and any activity starts are done before a test reads
    // ConversationParts.
    driver.settle()
    return viewModel
  }

  /**
   * Walks visible children depth first and collects the texts of TextViews. A hidden group hides
   * its whole subtree, and the root's own visibility is not checked.
   */
  private fun shownTexts(group: ViewGroup = view): List<String> = (0 until group.childCount).map { group.getChildAt(it) }
    .filter { it.visibility == View.VISIBLE }
    .flatMap { if (it is ViewGroup) shownTexts(it) else listOfNotNull((it as? TextView)?.text?.toString()) }

  /**
   * Taps the first match and throws NoSuchElementException when no view shows the text.
   */
  private fun tap(text: String) = view.findViewsWithText(text).first().performClick()

  /**
   * Wraps the platform call that fills a list. The inner three-argument call resolves to View's
   * method, not back to this extension.
   */
  private fun ViewGroup.findViewsWithText(text: String) = ArrayList<View>().also { findViewsWithText(it, text, View.FIND_VIEWS_WITH_TEXT) }

  @Test
  fun handsEachActionToTheViewModel() {
    val viewModel = show()
    val content = ConversationParts.content!!
    val bottomBar = ConversationParts.bottomBar!!
    val attribute = Attribute("email", "a@b.c")
    val failed = PendingMessage.FailedImageUploadData(Uri.parse("content://picker/1"))
    content.onSuggestionClick(ReplySuggestion("Yes"))
    content.onReplyClicked(ReplyOption("No"))
    bottomBar.onSendMessage("Hello")
    bottomBar.onTyping()
    content.onRetryClick()
    content.onRetryMessageClicked(Part("p1"))
    content.onRetryImageClicked(failed)
    content.onSubmitAttribute(AttributeData(attribute, "p2"))
    // Calls are recorded in the order made, some under other names: onReplyClicked becomes
    // onReplyOptionClicked and onSendMessage becomes sendMessage. onSubmitAttribute arrives split
    // into the attribute and the part id.
    assertEquals(
      listOf(
        listOf("onSuggestionClick", ReplySuggestion("Yes")), listOf("onReplyOptionClicked", ReplyOption("No")),
        listOf("sendMessage", "Hello"), listOf("onTyping"), listOf("onRetryClick"), listOf("onRetryMessageClicked", Part("p1")),
        listOf("onRetryImageClicked", failed), listOf("onSubmitAttribute", attribute, "p2")
      ),
      viewModel.calls
    )
  }

  @Test
  fun inputChangeReachesTheViewModelOnlyForGifAndText() {
    val viewModel = show()
    // Feeds every input type, but only TEXT and GIF reach the view model, in that order.
    ComposerInputType.entries.forEach(ConversationParts.bottomBar!!.onInputChange)
    assertEquals(listOf(listOf("onInputChange", ComposerInputType.TEXT), listOf("onInputChange", ComposerInputType.GIF)), viewModel.calls)
  }

  @Test
  fun gifClickSendsTheGifOnlyOnceThePreviewIsConfirmed() {
    val viewModel = show()
    val gif = MediaData.Gif(width = 200, height = 100, gifUrl = "https://localhost/cat.gif", attribution = "Giphy")
    ConversationParts.bottomBar!!.onGifClick(Block(200, 100, "https://localhost/cat.gif", "Giphy"))
    driver.settle()
    (driver.top as GalleryPreviewActivity).finish()
    driver.settle()
    assertEquals(emptyList<Any>(), viewModel.calls)

    ConversationParts.bottomBar!!.onGifClick(Block(200, 100, "https://localhost/cat.gif", "Giphy"))
    driver.settle()
    (driver.top as GalleryPreviewActivity).confirm()
    driver.settle()
    assertEquals(listOf(listOf("sendAfterPreview", gif)), viewModel.calls)
  }

  @Test
  fun pickedMediaSendsTheFirstUri() {
    val viewModel = show()
    val first = Uri.parse("content://picker/1")
    val second = Uri.parse("content://picker/2")
    // Both URIs are given one-byte streams so the content resolver can open them. Only the first
    // is sent, with null as its second field.
    listOf(first, second).forEach { shadowOf(app.contentResolver).registerInputStream(it, ByteArrayInputStream(byteArrayOf(1))) }
    ConversationParts.bottomBar!!.onMediaSelected(listOf(first, second))
    assertEquals(listOf(listOf("sendAfterPreview", MediaData.Media(first, null))), viewModel.calls)
  }

  @Test
  fun disconnectedShowsItsSnackbarUntilTheStateChanges() {
    val viewModel = show(NetworkState.Disconnected)
    // Five minutes of main-thread time pass and the snackbar is still shown, with no action and no
    // view model call.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
    assertEquals(listOf("No network connection"), shownTexts())
    assertEquals(emptyList<Any>(), viewModel.calls)
  }

  @Test
  fun reconnectedSnackbarIsDismissedByItsAction() {
    val viewModel = show(NetworkState.Reconnected)
    // The reconnected snackbar has a DISMISS action. Tapping it removes the snackbar and reports
    // onNetworkMessageDismissed.
    assertEquals(listOf("Connected", "DISMISS"), shownTexts())
    tap("DISMISS")
    driver.settle()
    assertEquals(emptyList<String>(), shownTexts())
    assertEquals(listOf(listOf("onNetworkMessageDismissed")), viewModel.calls)
  }
}
