/*
 * Binds a template-item layout whose root is a ConstraintLayout holding an ImageView, a
 * FrameLayout and three TextViews, and offers them as typed final fields. Each inflate overload
 * inflates the layout and hands the root to bind. bind can also be used on a view that is already
 * inflated. It finds the five children in a fixed order and calls the private constructor only
 * once all are found. No other state is kept.
 */
package com.lanrania.module_custom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanrania.module_custom.R;

/**
 * 办公文档 - 模板条目
 */
public final class ItemOfficeTemplateBinding implements ViewBinding {
  /**
   * Root view. bind casts it to ConstraintLayout, so a layout with any other root type fails with
   * a ClassCastException.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView ivTemplateThumb;

  @NonNull
  public final FrameLayout thumbFrame;

  @NonNull
  public final TextView tvTemplateMeta;

  @NonNull
  public final TextView tvTemplateTitle;

  @NonNull
  public final TextView tvTemplateType;

  private ItemOfficeTemplateBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView ivTemplateThumb, @NonNull FrameLayout thumbFrame,
      @NonNull TextView tvTemplateMeta, @NonNull TextView tvTemplateTitle,
      @NonNull TextView tvTemplateType) {
    this.rootView = rootView;
    this.ivTemplateThumb = ivTemplateThumb;
    this.thumbFrame = thumbFrame;
    this.tvTemplateMeta = tvTemplateMeta;
    this.tvTemplateTitle = tvTemplateTitle;
    this.tvTemplateType = tvTemplateType;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOfficeTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    // Same as inflating with a null parent. The returned view has no parent and no layout params
    // taken from one.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOfficeTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is carried out by the addView below, not by inflate, which is why the parent
    // must be non-null whenever that flag is true.
    View root = inflater.inflate(R.layout.item_office_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOfficeTemplateBinding bind(@NonNull View rootView) {
    // Looks up each required child in turn; the first missing one is reported by its ID.
    int id;
    // A null lookup leaves the block and skips the return. Because id is reassigned before each
    // lookup, a missing thumbFrame leaves id equal to R.id.thumbFrame, and the three TextViews are
    // never searched.
    missingId: {
      id = R.id.ivTemplateThumb;
      ImageView ivTemplateThumb = ViewBindings.findChildViewById(rootView, id);
      if (ivTemplateThumb == null) {
        break missingId;
      }

      id = R.id.thumbFrame;
      FrameLayout thumbFrame = ViewBindings.findChildViewById(rootView, id);
      if (thumbFrame == null) {
        break missingId;
      }

      id = R.id.tvTemplateMeta;
      TextView tvTemplateMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplateMeta == null) {
        break missingId;
      }

      id = R.id.tvTemplateTitle;
      TextView tvTemplateTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplateTitle == null) {
        break missingId;
      }

      id = R.id.tvTemplateType;
      TextView tvTemplateType = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplateType == null) {
        break missingId;
      }

      return new ItemOfficeTemplateBinding((ConstraintLayout) rootView, ivTemplateThumb,
          thumbFrame, tvTemplateMeta, tvTemplateTitle, tvTemplateType);
    }
    // Converts the numeric id into its resource name for the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
