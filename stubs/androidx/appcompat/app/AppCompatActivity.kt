// Stand-in for androidx.appcompat's AppCompatActivity.
package androidx.appcompat.app

import androidx.activity.ComponentActivity

/**
 * Extends ComponentActivity directly, so there is no FragmentActivity, AppCompat delegate or
 * action bar support.
 */
open class AppCompatActivity : ComponentActivity()
