/*
 * View binding for the autocomplete layout; it holds only the root view and looks up no children.
 * inflate always adds the layout's views to the parent.
 */
package com.daldario.cloud.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import com.daldario.cloud.ui.R;

public final class ChatAutocompleteViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  private ChatAutocompleteViewBinding(@NonNull View rootView) {
    this.rootView = rootView;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static ChatAutocompleteViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The layout's root is <merge>, so its views are added to parent, which becomes the root.
    inflater.inflate(R.layout.chat_autocomplete_view, parent);
    return bind(parent);
  }

  @NonNull
  public static ChatAutocompleteViewBinding bind(@NonNull View rootView) {
    // Wraps whatever view it is given without checking it, so it never throws.
    return new ChatAutocompleteViewBinding(rootView);
  }
}
