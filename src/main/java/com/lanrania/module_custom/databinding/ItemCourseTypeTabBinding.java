/*
 * Wraps a tab item layout with a LinearLayout root, exposing its icon ImageView and name TextView
 * so a caller can fill one tab without id lookups. bind checks the two ids in order and throws a
 * NullPointerException naming the first one that is missing.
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

@SuppressWarnings("unused")
public final class ItemCourseTypeTabBinding implements ViewBinding {
  /**
   * The same view bind received, cast to LinearLayout only after both children were found.
   */
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final ImageView ivCourseTypeIcon;

  @NonNull
  public final TextView tvCourseTypeName;

  private ItemCourseTypeTabBinding(@NonNull LinearLayout rootView,
      @NonNull ImageView ivCourseTypeIcon, @NonNull TextView tvCourseTypeName) {
    this.rootView = rootView;
    this.ivCourseTypeIcon = ivCourseTypeIcon;
    this.tvCourseTypeName = tvCourseTypeName;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCourseTypeTabBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes are ignored, so a caller adding it to a
    // tab strip may need to set layout params itself.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCourseTypeTabBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.item_course_type_tab, parent, false);
    // parent must be non-null when attachToParent is true; with the single-argument overload this
    // branch never runs.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCourseTypeTabBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      // If the icon is missing, the name is never looked up and the message names ivCourseTypeIcon
      // even if both are absent.
      id = R.id.ivCourseTypeIcon;
      ImageView ivCourseTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivCourseTypeIcon == null) {
        break missingId;
      }

      id = R.id.tvCourseTypeName;
      TextView tvCourseTypeName = ViewBindings.findChildViewById(rootView, id);
      if (tvCourseTypeName == null) {
        break missingId;
      }

      return new ItemCourseTypeTabBinding((LinearLayout) rootView, ivCourseTypeIcon,
          tvCourseTypeName);
    }
    // id is the first id whose lookup returned null; getResourceName turns it into
    // package:type/entry form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
