/*
 * Wraps the course layout, a NestedScrollView holding two RecyclerViews, two TabLayouts and a set
 * of summary views, in an object with one final field per view. Inflation funnels into bind. bind
 * either finds all ten children and builds the object or throws, naming the first one it lacks.
 * Callers reach the scroll root through getRoot and the children through the public fields.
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
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.lanrania.module_custom.R;

/**
 * Ties one NestedScrollView tree to ten child references that never change after construction.
 */
public final class FragmentCourseLayoutBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final RecyclerView rvArticles;

  @NonNull
  public final RecyclerView rvVideos;

  @NonNull
  public final LinearLayout summaryCard;

  @NonNull
  public final TabLayout tabCourseContent;

  @NonNull
  public final TabLayout tabCourseTypes;

  @NonNull
  public final TextView tvState;

  /**
   * Declared as ImageView, so the view carrying this ID in the layout must be an ImageView or a
   * subclass, or bind fails with ClassCastException.
   */
  @NonNull
  public final ImageView tvSummaryAction;

  @NonNull
  public final TextView tvSummaryDesc;

  @NonNull
  public final TextView tvSummaryNumber;

  @NonNull
  public final TextView tvSummaryTitle;

  /**
   * Private; the arguments arrive already non-null from bind.
   */
  private FragmentCourseLayoutBinding(@NonNull NestedScrollView rootView,
      @NonNull RecyclerView rvArticles, @NonNull RecyclerView rvVideos,
      @NonNull LinearLayout summaryCard, @NonNull TabLayout tabCourseContent,
      @NonNull TabLayout tabCourseTypes, @NonNull TextView tvState,
      @NonNull ImageView tvSummaryAction, @NonNull TextView tvSummaryDesc,
      @NonNull TextView tvSummaryNumber, @NonNull TextView tvSummaryTitle) {
    this.rootView = rootView;
    this.rvArticles = rvArticles;
    this.rvVideos = rvVideos;
    this.summaryCard = summaryCard;
    this.tabCourseContent = tabCourseContent;
    this.tabCourseTypes = tabCourseTypes;
    this.tvState = tvState;
    this.tvSummaryAction = tvSummaryAction;
    this.tvSummaryDesc = tvSummaryDesc;
    this.tvSummaryNumber = tvSummaryNumber;
    this.tvSummaryTitle = tvSummaryTitle;
  }

  /**
   * Narrows the return type to NestedScrollView, so scrolling calls need no cast.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentCourseLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * A non-null parent shapes the root's layout params even when attachToParent is false. A null
   * parent with attachToParent true fails at addView.
   */
  @NonNull
  public static FragmentCourseLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_course_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // Whether or not the root was attached, the same lookups run on it.
    return bind(root);
  }

  @NonNull
  public static FragmentCourseLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // The labeled block lets any failed lookup jump straight to the error code below with id still
    // set to the failing ID. Checks run from rvArticles to tvSummaryTitle, so with several views
    // absent only the earliest is reported.
    missingId: {
      id = R.id.rvArticles;
      RecyclerView rvArticles = ViewBindings.findChildViewById(rootView, id);
      if (rvArticles == null) {
        break missingId;
      }

      id = R.id.rvVideos;
      RecyclerView rvVideos = ViewBindings.findChildViewById(rootView, id);
      if (rvVideos == null) {
        break missingId;
      }

      id = R.id.summaryCard;
      LinearLayout summaryCard = ViewBindings.findChildViewById(rootView, id);
      if (summaryCard == null) {
        break missingId;
      }

      id = R.id.tabCourseContent;
      // TabLayout comes from the Material components library, so that library must be on the
      // classpath for this lookup and cast to work.
      TabLayout tabCourseContent = ViewBindings.findChildViewById(rootView, id);
      if (tabCourseContent == null) {
        break missingId;
      }

      id = R.id.tabCourseTypes;
      TabLayout tabCourseTypes = ViewBindings.findChildViewById(rootView, id);
      if (tabCourseTypes == null) {
        break missingId;
      }

      id = R.id.tvState;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      id = R.id.tvSummaryAction;
      ImageView tvSummaryAction = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryAction == null) {
        break missingId;
      }

      id = R.id.tvSummaryDesc;
      TextView tvSummaryDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryDesc == null) {
        break missingId;
      }

      id = R.id.tvSummaryNumber;
      TextView tvSummaryNumber = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryNumber == null) {
        break missingId;
      }

      id = R.id.tvSummaryTitle;
      TextView tvSummaryTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvSummaryTitle == null) {
        break missingId;
      }

      // Runs only after all ten lookups succeeded. The root must really be a NestedScrollView, or
      // this cast throws ClassCastException.
      return new FragmentCourseLayoutBinding((NestedScrollView) rootView, rvArticles, rvVideos,
          summaryCard, tabCourseContent, tabCourseTypes, tvState, tvSummaryAction, tvSummaryDesc,
          tvSummaryNumber, tvSummaryTitle);
    }
    // The numeric ID left by the break is converted to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Missing views are reported as a NullPointerException with that name appended.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
