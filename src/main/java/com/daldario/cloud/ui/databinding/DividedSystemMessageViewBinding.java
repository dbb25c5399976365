/*
 * View binding for the divided system message layout, exposing its system_message child; inflate
 * merges the layout into the parent and binds that parent.
 */
package com.daldario.cloud.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldario.cloud.ui.R;

public final class DividedSystemMessageViewBinding implements ViewBinding {
  @NonNull
  private final View rootView;

  @NonNull
  public final View systemMessage;

  private DividedSystemMessageViewBinding(@NonNull View rootView, @NonNull View systemMessage) {
    this.rootView = rootView;
    this.systemMessage = systemMessage;
  }

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }

  @NonNull
  public static DividedSystemMessageViewBinding inflate(@NonNull LayoutInflater inflater,
      @NonNull ViewGroup parent) {
    // The layout's root is <merge>, so its views are added to parent, which becomes the root.
    inflater.inflate(R.layout.divided_system_message_view, parent);
    return bind(parent);
  }

  @NonNull
  public static DividedSystemMessageViewBinding bind(@NonNull View rootView) {
    int id = R.id.system_message;
    // Searches the root's children for the id; with no match, the method throws instead of
    // returning a binding that holds a null view.
    View systemMessage = ViewBindings.findChildViewById(rootView, id);
    if (systemMessage == null) {
      // The message carries the full resource name, so the missing view can be found in the
      // layout.
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
    return new DividedSystemMessageViewBinding(rootView, systemMessage);
  }
}
