/*
 * View binding for the attachment preview layout, whose root is a FrameLayout holding a content
 * view, an icon, a preview image and a progress bar. The inflate overloads create the layout,
 * optionally add it to a parent, and pass it to bind. bind finds each child and fails on the first
 * one missing.
 */
package com.daldario.cloud.ui.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.daldario.cloud.ui.R;

public final class PreviewAttachmentBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final View contentView;

  @NonNull
  public final ImageView icon;

  @NonNull
  public final ImageView previewImageView;

  @NonNull
  public final ProgressBar progressBar;

  private PreviewAttachmentBinding(@NonNull FrameLayout rootView, @NonNull View contentView,
      @NonNull ImageView icon, @NonNull ImageView previewImageView, @NonNull ProgressBar progressBar) {
    this.rootView = rootView;
    this.contentView = contentView;
    this.icon = icon;
    this.previewImageView = previewImageView;
    this.progressBar = progressBar;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PreviewAttachmentBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the layout root's own layout params are dropped and nothing is attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PreviewAttachmentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating against the parent without attaching lets the parent's layout params apply, while
    // the view is added only when asked.
    View root = inflater.inflate(R.layout.preview_attachment, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PreviewAttachmentBinding bind(@NonNull View rootView) {
    int id;
    // The labeled block lets each failed lookup jump to the error below, with id still set to the
    // view that was missing.
    missingId: {
      id = R.id.content_view;
      View contentView = ViewBindings.findChildViewById(rootView, id);
      if (contentView == null) {
        break missingId;
      }

      id = R.id.icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.preview_image_view;
      ImageView previewImageView = ViewBindings.findChildViewById(rootView, id);
      if (previewImageView == null) {
        break missingId;
      }

      id = R.id.progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      // The root is cast to FrameLayout, so a root of any other type throws ClassCastException.
      return new PreviewAttachmentBinding((FrameLayout) rootView, contentView, icon, previewImageView, progressBar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
