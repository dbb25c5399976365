/*
 * Wraps the incoming quick options layout, whose root is a material card holding one required
 * button. inflate builds the layout and passes its root to bind, which finds the button by ID and
 * returns a binding holding both.
 */
package com.daldario.cloud.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldario.cloud.ui.R;
import com.google.android.material.card.MaterialCardView;

public final class IncomingQuickOptionsBinding implements ViewBinding {
  @NonNull
  private final MaterialCardView rootView;

  @NonNull
  public final AppCompatButton optionButton;

  private IncomingQuickOptionsBinding(@NonNull MaterialCardView rootView,
      @NonNull AppCompatButton optionButton) {
    this.rootView = rootView;
    this.optionButton = optionButton;
  }

  @Override
  @NonNull
  public MaterialCardView getRoot() {
    return rootView;
  }

  @NonNull
  public static IncomingQuickOptionsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static IncomingQuickOptionsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached so bind gets the layout root. With attachToParent true the root is added
    // to parent here, so parent must then be non-null.
    View root = inflater.inflate(R.layout.incoming_quick_options, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static IncomingQuickOptionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = R.id.option_button;
      AppCompatButton optionButton = ViewBindings.findChildViewById(rootView, id);
      if (optionButton == null) {
        break missingId;
      }

      // The root is cast to MaterialCardView, so binding any other kind of root throws
      // ClassCastException.
      return new IncomingQuickOptionsBinding((MaterialCardView) rootView, optionButton);
    }
    // Reached only by breaking out when the button is missing; the resource name of its ID goes
    // into the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
