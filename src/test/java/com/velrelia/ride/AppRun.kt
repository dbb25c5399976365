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
import com.facebook.react.ReactApplication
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
 * prints the view tree; then plays FILE's lines as JavaScript would (see README).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppRun {
  private val app = RuntimeEnvironment.getApplication() as MainApplication
  private val driver = AndroidDriver(app)
  private val host by lazy { (app as ReactApplication).reactNativeHost.reactInstanceManager }
  private var eventsShown = 0
  private var outsideShown = 0

  @Test
  fun run() {
    driver.start(MainActivity::class.java)
    screen("start")
    printTree(driver.top!!.window.decorView, "")
    val file = System.getProperty("run.file").orEmpty()
    if (file.isEmpty()) return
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
    when {
      word == "screen" -> screen(rest)
      word == "open" -> driver.deliver(Intent(Intent.ACTION_VIEW, Uri.parse(rest)))
      word == "result" -> {
        val (request, result) = rest.split(Regex("\\s+")).take(2).map { it.toInt() }
        val extras = rest.substringAfter('{', "").let { if (it.isEmpty()) null else JsonParser.parseString("{$it").asJsonObject }
        val data = Intent()
        extras?.entrySet()?.forEach { (key, value) ->
          val primitive = value.asJsonPrimitive
          when {
            primitive.isBoolean -> data.putExtra(key, primitive.asBoolean)
            primitive.isNumber -> data.putExtra(key, primitive.asInt)
            else -> data.putExtra(key, primitive.asString)
          }
        }
        org.robolectric.Shadows.shadowOf(driver.top!!).callOnActivityResult(request, result, data)
      }
      '.' in word -> call(word.substringBefore('.'), word.substringAfter('.'), rest)
      else -> println("unknown line: $line")
    }
  }

  private fun call(moduleName: String, methodName: String, args: String) {
    val module = host.nativeModules[moduleName] ?: return println("no module $moduleName")
    val method = module.javaClass.methods.firstOrNull { it.name == methodName && it.isAnnotationPresent(ReactMethod::class.java) }
      ?: return println("no method $moduleName.$methodName")
    val json = if (args.isEmpty()) emptyList() else JsonParser.parseString(args).asJsonArray.toList()
    val values = method.parameterTypes.mapIndexed { i, type ->
      if (type == Promise::class.java) printingPromise("$moduleName.$methodName") else convert(json.getOrNull(i), type)
    }
    method.invoke(module, *values.toTypedArray())
  }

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

  private fun printingPromise(name: String) = object : Promise {
    override fun resolve(value: Any?) = println("$name resolved $value")
    override fun reject(code: String, message: String?) = println("$name rejected $code: $message")
    override fun reject(code: String, message: String?, throwable: Throwable?) = reject(code, message)
  }

  private fun report() {
    val events = host.currentReactContext.jsEvents
    events.drop(eventsShown).forEach { (name, args) -> println("event $name ${args.joinToString(" ")}") }
    eventsShown = events.size
    driver.outside.drop(outsideShown).forEach { println("started ${it.toUri(0)}") }
    outsideShown = driver.outside.size
  }

  private fun screen(name: String) {
    val view = driver.top!!.window.decorView
    val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
    view.draw(Canvas(bitmap))
    val file = File("target/run/$name.png")
    file.parentFile.mkdirs()
    file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    println("screen ${file.path} (${driver.top!!.javaClass.simpleName})")
  }

  private fun printTree(view: View, indent: String) {
    val id = if (view.id != View.NO_ID) runCatching { " #" + view.resources.getResourceEntryName(view.id) }.getOrDefault("") else ""
    val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
    println("$indent${view.javaClass.simpleName}$id$text")
    if (view is ViewGroup) for (i in 0 until view.childCount) printTree(view.getChildAt(i), "$indent  ")
  }
}
