// Stand-in for Jetpack Compose's foundation SnapPosition.
package androidx.compose.foundation.gestures.snapping

interface SnapPosition {
  object Center : SnapPosition
}
