/*
 * Material 3's default light and dark color schemes, used unchanged by the theme.
 */
package com.daldario.cloud.ui.theme

import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme

internal val LightColorScheme = lightColorScheme()

internal val DarkColorScheme = darkColorScheme()
