/*
 * Wraps Compose content in MaterialTheme with default Shapes.
 */
package com.daldario.cloud.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.runtime.Composable

//region Theme
@Suppress("FunctionNaming", "BackingPropertyName")
@Composable
fun MobileMessengerTheme(darkTheme: Boolean = false, content: @Composable () -> Unit) {
    // darkTheme picks DarkColorScheme, else LightColorScheme; since it defaults to false, light
    // applies unless the caller asks otherwise.
    MaterialTheme(
        colorScheme = if (darkTheme) DarkColorScheme else LightColorScheme,
        shapes = Shapes(),
        content = content
    )
}
//endregion
