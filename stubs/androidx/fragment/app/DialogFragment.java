// Stand-in for androidx.fragment's DialogFragment, used here as a type only.
package androidx.fragment.app;

public class DialogFragment extends Fragment {}
