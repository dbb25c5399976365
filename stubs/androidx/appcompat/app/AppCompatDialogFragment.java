// Stand-in for androidx.appcompat's AppCompatDialogFragment, used here as a type only.
package androidx.appcompat.app;

import androidx.fragment.app.DialogFragment;

/**
 * Adds nothing to DialogFragment, whereas androidx's returns an AppCompatDialog from
 * onCreateDialog.
 */
public class AppCompatDialogFragment extends DialogFragment {}
