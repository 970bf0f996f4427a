/*
 * Gives typed access to the seven child views of the office loading screen layout, whose root is a
 * ConstraintLayout. Both inflate overloads end in bind. bind looks up every view by ID and either
 * returns a complete binding or throws, naming the first view it could not find.
 */
package com.lanrania.module_custom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanrania.module_custom.R;

/**
 * getRoot returns the ConstraintLayout root; the seven public fields give the loading icon,
 * progress bar, text and the two action views.
 */
public final class ActivityOfficeLoadingBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView btnCancel;

  @NonNull
  public final TextView btnRetry;

  @NonNull
  public final ImageView ivLoadingIcon;

  @NonNull
  public final LinearLayout loadingContent;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final TextView tvLoadingDesc;

  @NonNull
  public final TextView tvLoadingTitle;

  /**
   * Only bind calls this, after each argument has passed its null check.
   */
  private ActivityOfficeLoadingBinding(@NonNull ConstraintLayout rootView,
      @NonNull TextView btnCancel, @NonNull TextView btnRetry, @NonNull ImageView ivLoadingIcon,
      @NonNull LinearLayout loadingContent, @NonNull ProgressBar loadingProgress,
      @NonNull TextView tvLoadingDesc, @NonNull TextView tvLoadingTitle) {
    this.rootView = rootView;
    this.btnCancel = btnCancel;
    this.btnRetry = btnRetry;
    this.ivLoadingIcon = ivLoadingIcon;
    this.loadingContent = loadingContent;
    this.loadingProgress = loadingProgress;
    this.tvLoadingDesc = tvLoadingDesc;
    this.tvLoadingTitle = tvLoadingTitle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityOfficeLoadingBinding inflate(@NonNull LayoutInflater inflater) {
    // Equivalent to passing a null parent with attachToParent false; the returned root has no
    // parent.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityOfficeLoadingBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The root is never attached by the inflater itself; a non-null parent only supplies layout
    // params, and attaching is left to the check below.
    View root = inflater.inflate(R.layout.activity_office_loading, parent, false);
    // parent must not be null on this path.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityOfficeLoadingBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // id always holds the ID of the lookup in progress, so the error after the block can name
    // exactly which view was missing.
    missingId: {
      id = R.id.btnCancel;
      TextView btnCancel = ViewBindings.findChildViewById(rootView, id);
      if (btnCancel == null) {
        break missingId;
      }

      id = R.id.btnRetry;
      TextView btnRetry = ViewBindings.findChildViewById(rootView, id);
      if (btnRetry == null) {
        break missingId;
      }

      id = R.id.ivLoadingIcon;
      ImageView ivLoadingIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivLoadingIcon == null) {
        break missingId;
      }

      id = R.id.loadingContent;
      LinearLayout loadingContent = ViewBindings.findChildViewById(rootView, id);
      if (loadingContent == null) {
        break missingId;
      }

      id = R.id.loadingProgress;
      ProgressBar loadingProgress = ViewBindings.findChildViewById(rootView, id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.tvLoadingDesc;
      TextView tvLoadingDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingDesc == null) {
        break missingId;
      }

      id = R.id.tvLoadingTitle;
      TextView tvLoadingTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvLoadingTitle == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view given to bind is not a ConstraintLayout,
      // even when every child was found.
      return new ActivityOfficeLoadingBinding((ConstraintLayout) rootView, btnCancel, btnRetry,
          ivLoadingIcon, loadingContent, loadingProgress, tvLoadingDesc, tvLoadingTitle);
    }
    // The name comes from the resources of rootView's context, so it reads as package:type/entry
    // rather than a bare number.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
