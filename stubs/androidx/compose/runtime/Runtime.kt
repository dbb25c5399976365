// Stand-in for Jetpack Compose's runtime: no compiler plugin and no recomposition here. A composable runs its content
// at once, remember gives its calculation's value, state holders hold their values and effects launch at once.
package androidx.compose.runtime

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlin.reflect.KProperty

@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.TYPE, AnnotationTarget.TYPE_PARAMETER, AnnotationTarget.PROPERTY_GETTER)
annotation class Composable

interface State<out T> {
  val value: T
}

interface MutableState<T> : State<T> {
  override var value: T
}

private class SimpleState<T>(override var value: T) : MutableState<T>

fun <T> mutableStateOf(value: T): MutableState<T> = SimpleState(value)

operator fun <T> State<T>.getValue(thisObj: Any?, property: KProperty<*>): T = value

operator fun <T> MutableState<T>.setValue(thisObj: Any?, property: KProperty<*>, value: T) {
  this.value = value
}

@Composable
inline fun <T> remember(calculation: () -> T): T = calculation()

@Composable
inline fun <T> remember(key1: Any?, calculation: () -> T): T = calculation()

@Composable
inline fun <T> remember(key1: Any?, key2: Any?, calculation: () -> T): T = calculation()

/** A scope on the main thread for the coroutines of one composition. */
@Composable
fun rememberCoroutineScope(): CoroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

@Composable
fun LaunchedEffect(key1: Any?, block: suspend CoroutineScope.() -> Unit) {
  // Nothing cancels this scope and key1 is ignored; androidx cancels the block when the call
  // leaves composition and relaunches it when the key changes.
  rememberCoroutineScope().launch(block = block)
}

/** Reads the flow's current value on each read. */
@Composable
fun <T> StateFlow<T>.collectAsState(): State<T> = object : State<T> {
  override val value: T get() = this@collectAsState.value
}

/** A value handed down to the content that a host runs; read through [current]. */
class ProvidableCompositionLocal<T> internal constructor(private val defaultValue: () -> T) {
  private val provided = ArrayList<T>()

  val current: T
    @Composable get() = if (provided.isEmpty()) defaultValue() else provided.last()

  internal fun <R> provide(value: T, block: () -> R): R {
    provided += value
    try {
      return block()
    } finally {
      provided.removeAt(provided.lastIndex)
    }
  }
}
