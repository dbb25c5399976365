// Stand-in for androidx.fragment's DialogFragment. No FragmentManager here: whoever shows the dialog adds its view,
// and dismiss() has nothing to close.
package androidx.fragment.app;

public class DialogFragment extends Fragment {
  public void dismiss() {}
}
