/*
 * Wraps the attach-media menu item, a linear layout with a text view and an icon. inflate builds
 * the layout and passes its root to bind. bind finds both children by ID and returns a binding
 * holding them with the root, or throws a NullPointerException naming the first missing ID.
 */
package com.daldario.cloud.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldario.cloud.ui.R;

public final class MenuItemAttachMediaBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView attachMedia;

  @NonNull
  public final ImageView icon;

  private MenuItemAttachMediaBinding(@NonNull LinearLayout rootView,
      @NonNull TextView attachMedia, @NonNull ImageView icon) {
    this.rootView = rootView;
    this.attachMedia = attachMedia;
    this.icon = icon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MenuItemAttachMediaBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MenuItemAttachMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so that bind receives the layout root itself. When attachToParent is
    // true the root is added to parent here, and parent must not be null.
    View root = inflater.inflate(R.layout.menu_item_attach_media, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MenuItemAttachMediaBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in order and id keeps the last one tried, so if both views are missing the
    // exception names attach_media.
    missingId: {
      id = R.id.attach_media;
      TextView attachMedia = ViewBindings.findChildViewById(rootView, id);
      if (attachMedia == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      // The root is cast to LinearLayout; any other root type throws ClassCastException.
      return new MenuItemAttachMediaBinding((LinearLayout) rootView, attachMedia, icon);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
