/*
 * Wraps the views of the carousel layout. inflate builds the layout and hands its root to bind.
 * bind finds the required compose view by ID and returns a binding holding it and the root. If
 * that view is missing, bind throws a NullPointerException naming its resource ID.
 */
package com.daldario.cloud.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.compose.ui.platform.ComposeView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldario.cloud.ui.R;

public final class CarouselBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final ComposeView carouselComposeView;

  /**
   * This is the root view itself, not a child of it.
   */
  @NonNull
  public final FrameLayout carouselContainer;

  private CarouselBinding(@NonNull FrameLayout rootView,
      @NonNull ComposeView carouselComposeView, @NonNull FrameLayout carouselContainer) {
    this.rootView = rootView;
    this.carouselComposeView = carouselComposeView;
    this.carouselContainer = carouselContainer;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CarouselBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates without attaching so that bind gets the layout root. When attachToParent is true,
    // the root is added to parent here instead, so parent must then be non-null.
    View root = inflater.inflate(R.layout.carousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CarouselBinding bind(@NonNull View rootView) {
    // Holds the ID being looked up, so the code after the labelled block can name the missing
    // view.
    int id;
    missingId: {
      id = R.id.carousel_compose_view;
      ComposeView carouselComposeView = ViewBindings.findChildViewById(rootView, id);
      if (carouselComposeView == null) {
        break missingId;
      }

      FrameLayout carouselContainer = (FrameLayout) rootView;

      return new CarouselBinding((FrameLayout) rootView, carouselComposeView, carouselContainer);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
