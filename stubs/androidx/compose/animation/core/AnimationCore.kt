// Stand-in for Jetpack Compose's animation core: specs are plain values and an infinite transition stays at its
// start, as nothing is drawn.
package androidx.compose.animation.core

import androidx.compose.runtime.Composable

enum class RepeatMode { Restart, Reverse }

interface DurationBasedAnimationSpec<T>

class TweenSpec<T>(val durationMillis: Int) : DurationBasedAnimationSpec<T>

/**
 * Only the duration is kept; androidx's tween also takes a delay and an easing.
 */
fun <T> tween(durationMillis: Int = 300): TweenSpec<T> = TweenSpec(durationMillis)

class InfiniteRepeatableSpec<T>(val animation: DurationBasedAnimationSpec<T>, val repeatMode: RepeatMode)

fun <T> infiniteRepeatable(animation: DurationBasedAnimationSpec<T>, repeatMode: RepeatMode = RepeatMode.Restart): InfiniteRepeatableSpec<T> =
  InfiniteRepeatableSpec(animation, repeatMode)

class InfiniteTransition(val label: String)

@Composable
fun rememberInfiniteTransition(label: String = "InfiniteTransition"): InfiniteTransition = InfiniteTransition(label)
