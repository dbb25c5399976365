// Stand-in for androidx.activity's ActivityResultLauncher: starts the registered contract with an input.
package androidx.activity.result

/**
 * Only launch; androidx's launcher also has unregister and a launch with options.
 */
abstract class ActivityResultLauncher<I> {
  abstract fun launch(input: I)
}
