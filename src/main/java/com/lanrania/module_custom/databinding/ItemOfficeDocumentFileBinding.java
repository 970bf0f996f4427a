/*
 * Binds a file-row layout whose root is a LinearLayout holding two ImageViews and three TextViews,
 * and exposes them as typed final fields. Both inflate overloads inflate the layout and pass the
 * root to bind. bind can also be called on a view inflated elsewhere. It resolves all five
 * children first and only then calls the private constructor. The binding keeps no state beyond
 * these view references.
 */
package com.lanrania.module_custom.databinding;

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

import com.lanrania.module_custom.R;

/**
 * 办公文档 - 文档文件条目
 */
public final class ItemOfficeDocumentFileBinding implements ViewBinding {
  /**
   * Root of the inflated layout. bind casts the view it receives to LinearLayout, so a root of any
   * other type fails with a ClassCastException.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView btnMore;

  @NonNull
  public final ImageView ivFileIcon;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvFileTime;

  @NonNull
  public final TextView tvTimelineGroup;

  private ItemOfficeDocumentFileBinding(@NonNull LinearLayout rootView, @NonNull ImageView btnMore,
      @NonNull ImageView ivFileIcon, @NonNull TextView tvFileName, @NonNull TextView tvFileTime,
      @NonNull TextView tvTimelineGroup) {
    this.rootView = rootView;
    this.btnMore = btnMore;
    this.ivFileIcon = ivFileIcon;
    this.tvFileName = tvFileName;
    this.tvFileTime = tvFileTime;
    this.tvTimelineGroup = tvTimelineGroup;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOfficeDocumentFileBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the view is inflated without layout params from a parent and is left
    // unattached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOfficeDocumentFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so its layout params apply. Attaching is done by hand below, so a
    // true attachToParent needs a non-null parent.
    View root = inflater.inflate(R.layout.item_office_document_file, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOfficeDocumentFileBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // Any failed lookup breaks out past the return to the throw, and id still holds the ID that
    // failed. For example, if tvFileName is missing, the message names R.id.tvFileName and
    // tvFileTime and tvTimelineGroup are never looked up.
    missingId: {
      id = R.id.btnMore;
      ImageView btnMore = ViewBindings.findChildViewById(rootView, id);
      if (btnMore == null) {
        break missingId;
      }

      id = R.id.ivFileIcon;
      ImageView ivFileIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivFileIcon == null) {
        break missingId;
      }

      id = R.id.tvFileName;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tvFileTime;
      TextView tvFileTime = ViewBindings.findChildViewById(rootView, id);
      if (tvFileTime == null) {
        break missingId;
      }

      id = R.id.tvTimelineGroup;
      TextView tvTimelineGroup = ViewBindings.findChildViewById(rootView, id);
      if (tvTimelineGroup == null) {
        break missingId;
      }

      return new ItemOfficeDocumentFileBinding((LinearLayout) rootView, btnMore, ivFileIcon,
          tvFileName, tvFileTime, tvTimelineGroup);
    }
    // getResourceName turns the numeric ID into its package:type/entry form so the exception text
    // can be read.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
