// Stand-in for androidx.fragment's Fragment: a context given on attach, and activity results launched through its
// ComponentActivity. No FragmentManager here: whoever hosts a fragment calls onAttach(activity).
package androidx.fragment.app;

import android.app.Activity;
import android.content.Context;
import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContract;

/**
 * Unlike androidx's Fragment, this is neither a LifecycleOwner nor a ViewModelStoreOwner.
 */
public class Fragment {
  private Context context;

  public void onAttach(Context context) {
    this.context = context;
  }

  /** The fragment's view; the host adds what this returns. */
  public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container,
      android.os.Bundle savedInstanceState) {
    return null;
  }

  public Context getContext() {
    return context;
  }

  public final Context requireContext() {
    if (context == null) throw new IllegalStateException("Fragment " + this + " not attached to a context.");
    return context;
  }

  /**
   * Typed Activity here; androidx's getActivity returns the host FragmentActivity.
   */
  public final Activity getActivity() {
    return context instanceof Activity ? (Activity) context : null;
  }

  public final Activity requireActivity() {
    Activity activity = getActivity();
    if (activity == null) throw new IllegalStateException("Fragment " + this + " not attached to an activity.");
    return activity;
  }

  /** May be called before attach, as field initialisers do; the host activity registers it on the first launch. */
  public final <I, O> ActivityResultLauncher<I> registerForActivityResult(
      ActivityResultContract<I, O> contract, ActivityResultCallback<O> callback) {
    return new ActivityResultLauncher<I>() {
      private ActivityResultLauncher<I> registered;

      @Override
      public void launch(I input) {
        if (registered == null) {
          registered = ((ComponentActivity) requireActivity()).registerForActivityResult(contract, callback);
        }
        registered.launch(input);
      }
    };
  }
}
