// Stand-in for the Intercom SDK's theme: runs its content as it is.
package io.intercom.android.sdk.m5

import androidx.compose.runtime.Composable

@Composable
fun IntercomTheme(content: @Composable () -> Unit) = content()
