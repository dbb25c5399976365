/*
 * The JUnit entry point for `./run`. A single test starts the app through AndroidDriver, saves a
 * PNG of the screen and prints the view tree, then plays each kept line of the run file. After
 * each line the driver settles, and report prints only the JavaScript events and outside intents
 * that are new since the previous line, using the counters eventsShown and outsideShown. In chat
 * mode the React host is never used: ChatScreen's own driver and server take its place.
 */
package com.velrelia.ride

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.RuntimeEnvironment
import androidx.compose.material3.ComposedButtons
import com.daldario.cloud.messenger.transport.core.ButtonResponse
import com.daldario.cloud.messenger.transport.core.Message
import com.facebook.react.ReactApplication
import com.ralbedor.ChatScreen
import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.WritableNativeMap
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * `./run [FILE]`: starts the app as Android would, saves a PNG of the screen under target/run/ and
 * prints the view tree; then plays FILE's lines as JavaScript would (see README). With FILE `chat`, or a run file
 * whose first line is `chat`, it opens the chat screen instead and plays a user and an agent.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private val driver = AndroidDriver(app)
  /**
   * The host is lazy, so chat mode, which never needs it, never touches React Native's host.
   */
  private val host by lazy { (app as ReactApplication).reactNativeHost.reactInstanceManager }
  private var eventsShown = 0
  /**
   * The count of outside intents already printed; runChat reuses it for chat.driver's list.
   */
  private var outsideShown = 0

  @Test
  fun run() {
    // Without the run.file property, file is empty and the run stops after the start screen.
    val file = System.getProperty("run.file").orEmpty()
    val chatLines = File(file).takeIf { it.isFile }?.readLines()?.map { it.trim() }?.filter { it.isNotEmpty() && !it.startsWith("#") }
    // A first kept line of `chat support` gives deployment "support", and a bare `chat` gives an
    // empty one. Relative attach paths are resolved against the run file's folder.
    if (chatLines?.firstOrNull()?.substringBefore(' ') == "chat") return runChat(chatLines.first().substringAfter(' ', ""), chatLines.drop(1), File(file).parentFile)
    // A `chat` argument that names no existing file opens the chat with the default deployment and
    // no lines.
    if (file.isNotEmpty() && File(file).name == "chat" && !File(file).exists()) return runChat("", emptyList(), File("."))
    driver.start(MainActivity::class.java)
    screen("start")
    printTree(driver.top!!.window.decorView, "")
    if (file.isEmpty()) return
    // The file is read again here, and a FILE that does not exist fails with an exception.
    File(file).readLines().map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }.forEach { line ->
      println("> $line")
      play(line)
      driver.settle()
      report()
    }
  }

  private fun play(line: String) {
    val word = line.substringBefore(' ')
    val rest = line.substringAfter(' ', "").trim()
    // A first word that contains a dot is taken as Module.method, for example
    // `Netaxept.getMerchantInfo`.
    when {
      word == "screen" -> screen(rest)
      word == "open" -> driver.deliver(Intent(Intent.ACTION_VIEW, Uri.parse(rest)))
      word == "result" -> {
        // `result 7 -1 {"ok":true}` gives request 7, result -1 and a boolean extra ok. Fewer than
        // two numbers, or a token that is not a whole number, throws an exception.
        val (request, result) = rest.split(Regex("\\s+")).take(2).map { it.toInt() }
        // substringAfter drops the '{', so it is put back before parsing. Only flat objects work,
        // because a nested value fails asJsonPrimitive.
        val extras = rest.substringAfter('{', "").let { if (it.isEmpty()) null else JsonParser.parseString("{$it").asJsonObject }
        val data = Intent()
        extras?.entrySet()?.forEach { (key, value) ->
          val primitive = value.asJsonPrimitive
          when {
            primitive.isBoolean -> data.putExtra(key, primitive.asBoolean)
            // Numbers become Int extras, so 1.5 arrives as 1.
            primitive.isNumber -> data.putExtra(key, primitive.asInt)
            else -> data.putExtra(key, primitive.asString)
          }
        }
        // The result goes straight to the top activity's onActivityResult. No other activity has
        // to start or finish.
        org.robolectric.Shadows.shadowOf(driver.top!!).callOnActivityResult(request, result, data)
      }
      '.' in word -> call(word.substringBefore('.'), word.substringAfter('.'), rest)
      else -> println("unknown line: $line")
    }
  }

  private fun call(moduleName: String, methodName: String, args: String) {
    // A missing module or method prints a note and the run goes on. The first @ReactMethod with
    // that name is used, so overloads cannot be told apart.
    val module = host.nativeModules[moduleName] ?: return println("no module $moduleName")
    val method = module.javaClass.methods.firstOrNull { it.name == methodName && it.isAnnotationPresent(ReactMethod::class.java) }
      ?: return println("no method $moduleName.$methodName")
    // Arguments are one JSON array matched to parameters by index, and the Promise slot counts
    // toward that index. A missing argument becomes null, which invoke rejects for a primitive
    // parameter.
    val json = if (args.isEmpty()) emptyList() else JsonParser.parseString(args).asJsonArray.toList()
    val values = method.parameterTypes.mapIndexed { i, type ->
      if (type == Promise::class.java) printingPromise("$moduleName.$methodName") else convert(json.getOrNull(i), type)
    }
    method.invoke(module, *values.toTypedArray())
  }

  /**
   * Every other parameter type gets the value as a string. Inside a map, every number is stored as
   * a double.
   */
  private fun convert(value: JsonElement?, type: Class<*>): Any? = when {
    value == null || value.isJsonNull -> null
    type == Boolean::class.javaPrimitiveType || type == Boolean::class.javaObjectType -> value.asBoolean
    type == Int::class.javaPrimitiveType || type == Int::class.javaObjectType -> value.asInt
    type == Double::class.javaPrimitiveType || type == Double::class.javaObjectType -> value.asDouble
    type == ReadableMap::class.java -> WritableNativeMap().also { map ->
      value.asJsonObject.entrySet().forEach { (key, v) ->
        val primitive = v.asJsonPrimitive
        when {
          primitive.isBoolean -> map.putBoolean(key, primitive.asBoolean)
          primitive.isNumber -> map.putDouble(key, primitive.asDouble)
          else -> map.putString(key, primitive.asString)
        }
      }
    }
    else -> value.asString
  }

  /**
   * Unlike JsPromise, this promise does not check for a second settle. It prints every outcome.
   */
  private fun printingPromise(name: String) = object : Promise {
    override fun resolve(value: Any?) = println("$name resolved $value")
    override fun reject(code: String, message: String?) = println("$name rejected $code: $message")
    override fun reject(code: String, message: String?, throwable: Throwable?) = reject(code, message)
  }

  private fun report() {
    val events = host.currentReactContext.jsEvents
    // Each event prints as its name followed by all its arguments, separated by spaces.
    events.drop(eventsShown).forEach { (name, args) -> println("event $name ${args.joinToString(" ")}") }
    eventsShown = events.size
    driver.outside.drop(outsideShown).forEach { println("started ${it.toUri(0)}") }
    outsideShown = driver.outside.size
  }

  /**
   * `./run chat`, or a run file whose first line is `chat [DEPLOYMENT]`: opens the chat screen against the messaging
   * server replacement started where R.string.DALDARIO_DOMAIN points, then plays the user and the agent.
   */
  private fun runChat(deployment: String, lines: List<String>, dir: File) {
    val chat = ChatScreen(deployment.ifEmpty { "ride-chat" })
    try {
      // The deployment falls back to "ride-chat" when the chat line names none.
      chat.open(chat.config(markdown = true, typing = true, clear = true, uploadTypes = listOf("text/plain", "application/pdf")))
      println("chat ${chat.deploymentId} at ${chat.server.domain}")
      screen("chat", chat.top)
      printTree(chat.top.window.decorView, "")
      lines.forEach { line ->
        println("> $line")
        val word = line.substringBefore(' ')
        val rest = line.substringAfter(' ', "").trim()
        when (word) {
          "type" -> chat.type(rest)
          "tap" -> chat.tap(rest)
          "attach" -> chat.attach(File(rest).takeIf { it.isAbsolute } ?: File(dir, rest))
          "agent" -> agent(chat, rest)
          "screen" -> screen(rest, chat.top)
          else -> println("unknown line: $line")
        }
        chat.pass(500)
        println("shows ${chat.texts()}")
        if (ComposedButtons.texts.isNotEmpty()) println("composed buttons ${ComposedButtons.texts}")
        // The same outsideShown counter now follows chat.driver's list, so only intents started
        // since the last line are printed.
        chat.driver.outside.drop(outsideShown).forEach { println("started ${it.toUri(0)}") }
        outsideShown = chat.driver.outside.size
      }
    } finally {
      // The chat is stopped even when a line throws.
      chat.stop()
    }
  }

  /** `agent TEXT`, `agent quick TEXT | REPLY...`, `agent card TITLE | DESCRIPTION | BUTTON...`, `agent typing`, `agent ends`. */
  private fun agent(chat: ChatScreen, line: String) {
    val id = chat.deploymentId
    // `card Trip | Details | Yes | No` gives title Trip, description Details and buttons Yes and
    // No. A card line with a title alone gets an empty description and no buttons.
    val parts = line.substringAfter(' ', "").split('|').map { it.trim() }
    when (line.substringBefore(' ')) {
      "typing" -> chat.server.agentTyping(id, 3000)
      "ends" -> chat.server.agentDisconnects(id)
      "quick" -> chat.server.agentQuickReplies(id, parts[0], parts.drop(1).map { ButtonResponse(it, it, "QuickReply") })
      "card" -> chat.server.agentCards(id, parts[0], listOf(Message.Card(parts[0], parts.getOrElse(1) { "" }, null, parts.drop(2).map { ButtonResponse(it, it, "Button") })))
      else -> chat.server.agentSays(id, line)
    }
  }

  private fun screen(name: String, activity: Activity = driver.top!!) {
    val view = activity.window.decorView
    // The bitmap takes the decor view's size, and a view that has not been laid out, with width or
    // height 0, makes createBitmap throw.
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    // The path is relative to the working directory, and a repeated name overwrites the earlier
    // PNG.
    val file = File("target/run/$name.png")
    file.parentFile.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("screen ${file.path} (${activity.javaClass.simpleName})")
  }

  private fun printTree(view: View, indent: String) {
    // An id with no resource entry name is left out instead of failing the print.
    val id = if (view.id != View.NO_ID) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
    val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
    println("$indent${view.javaClass.simpleName}$id$text")
    if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), "$indent  ")
  }
}
