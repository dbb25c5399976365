// Stand-in for androidx.lifecycle's runtime-compose: a flow read as state (no recomposition here to pause).
package androidx.lifecycle.compose

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import kotlinx.coroutines.flow.StateFlow

/**
 * Compose's version also takes a lifecycle owner and a minimum active state; none here.
 */
@Composable
fun <T> StateFlow<T>.collectAsStateWithLifecycle(): State<T> = collectAsState()
