// Stand-in for Jetpack Compose's tooling preview annotations; no previews are drawn here.
package androidx.compose.ui.tooling.preview

/**
 * Takes no parameters here, unlike Compose's Preview with its name, showBackground and the rest.
 */
@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.ANNOTATION_CLASS)
annotation class Preview

@Retention(AnnotationRetention.BINARY)
@Target(AnnotationTarget.FUNCTION, AnnotationTarget.ANNOTATION_CLASS)
annotation class PreviewLightDark
