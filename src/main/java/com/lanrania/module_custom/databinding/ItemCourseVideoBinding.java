/*
 * Exposes the four TextViews of a course video row, held in a LinearLayout root: duration, index,
 * meta and title. inflate builds the row and passes it to bind, which finds each text view in the
 * alphabetical order of its id and constructs the binding only when all four exist. The first
 * absent id is reported by name through a NullPointerException.
 */
package com.lanrania.module_custom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanrania.module_custom.R;

@SuppressWarnings("unused")
public final class ItemCourseVideoBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvDuration;

  @NonNull
  public final TextView tvIndex;

  @NonNull
  public final TextView tvMeta;

  @NonNull
  public final TextView tvTitle;

  /**
   * Parameters follow the alphabetical id order used by bind, not the order the texts appear in
   * the layout.
   */
  private ItemCourseVideoBinding(@NonNull LinearLayout rootView, @NonNull TextView tvDuration,
      @NonNull TextView tvIndex, @NonNull TextView tvMeta, @NonNull TextView tvTitle) {
    this.rootView = rootView;
    this.tvDuration = tvDuration;
    this.tvIndex = tvIndex;
    this.tvMeta = tvMeta;
    this.tvTitle = tvTitle;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemCourseVideoBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root's layout_ attributes are dropped, so rows inflated this way get no
    // layout params until they are added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemCourseVideoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent lets LayoutInflater build layout params for it; attaching is done separately
    // and requires parent to be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.item_course_video, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemCourseVideoBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // For example, with tvIndex and tvTitle both absent, the lookups stop at tvIndex, so the
    // message names tvIndex and tvTitle is never looked up.
    missingId: {
      id = R.id.tvDuration;
      // A view of a non-TextView class under this id makes the assignment throw ClassCastException
      // rather than the missing-id error.
      TextView tvDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvDuration == null) {
        break missingId;
      }

      id = R.id.tvIndex;
      TextView tvIndex = ViewBindings.findChildViewById(rootView, id);
      if (tvIndex == null) {
        break missingId;
      }

      id = R.id.tvMeta;
      TextView tvMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvMeta == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      // The cast to LinearLayout runs only after all four texts were found, so a wrong root type
      // surfaces last.
      return new ItemCourseVideoBinding((LinearLayout) rootView, tvDuration, tvIndex, tvMeta,
          tvTitle);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
