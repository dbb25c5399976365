// Stand-in for androidx.activity.result's ActivityResultLauncher: starts what a contract describes.
package androidx.activity.result

abstract class ActivityResultLauncher<I> {
  abstract fun launch(input: I)
}
