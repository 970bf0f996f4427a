/*
 * Binds the home layout's nine child views, under a NestedScrollView root, to final fields so
 * later code can use them without lookups. The inflate overloads create the tree and pass it to
 * bind. bind checks the children in a fixed order and throws on the first absent ID, so a returned
 * binding always has every field set.
 */
package com.lanrania.module_custom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanrania.module_custom.R;

/**
 * One instance belongs to one inflated or supplied tree; binding the same tree again yields a new
 * object pointing at the same views.
 */
public final class FragmentHomeLayoutBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  /**
   * Several of the tappable entries are declared as LinearLayout, so the layout must use that
   * class or a subclass for these IDs.
   */
  @NonNull
  public final LinearLayout btnOpenFiles;

  @NonNull
  public final TextView btnOpenOfficeDemo;

  @NonNull
  public final LinearLayout btnTypeExcel;

  @NonNull
  public final LinearLayout btnTypePpt;

  @NonNull
  public final LinearLayout btnTypeWord;

  @NonNull
  public final RecyclerView rvHomeTemplates;

  /**
   * Typed as ViewFlipper, so callers can switch its displayed child directly through this field.
   */
  @NonNull
  public final ViewFlipper taskSwitcher;

  @NonNull
  public final TextView tvHomeTemplateState;

  @NonNull
  public final TextView tvOpenFileHint;

  /**
   * Private; bind is the only caller and has already rejected any null child.
   */
  private FragmentHomeLayoutBinding(@NonNull NestedScrollView rootView,
      @NonNull LinearLayout btnOpenFiles, @NonNull TextView btnOpenOfficeDemo,
      @NonNull LinearLayout btnTypeExcel, @NonNull LinearLayout btnTypePpt,
      @NonNull LinearLayout btnTypeWord, @NonNull RecyclerView rvHomeTemplates,
      @NonNull ViewFlipper taskSwitcher, @NonNull TextView tvHomeTemplateState,
      @NonNull TextView tvOpenFileHint) {
    this.rootView = rootView;
    this.btnOpenFiles = btnOpenFiles;
    this.btnOpenOfficeDemo = btnOpenOfficeDemo;
    this.btnTypeExcel = btnTypeExcel;
    this.btnTypePpt = btnTypePpt;
    this.btnTypeWord = btnTypeWord;
    this.rvHomeTemplates = rvHomeTemplates;
    this.taskSwitcher = taskSwitcher;
    this.tvHomeTemplateState = tvHomeTemplateState;
    this.tvOpenFileHint = tvOpenFileHint;
  }

  /**
   * Returns the scroll container as NestedScrollView, the root type bind requires.
   */
  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeLayoutBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeLayoutBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attach is always false here; the root joins parent only through the explicit addView below.
    View root = inflater.inflate(R.layout.fragment_home_layout, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // If a required child is missing, bind throws after the root may already be in parent.
    return bind(root);
  }

  @NonNull
  public static FragmentHomeLayoutBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Every lookup first writes its ID to id, so breaking out of the block leaves the failing ID
    // for the error message. With btnOpenFiles and tvOpenFileHint both absent, btnOpenFiles is
    // reported because it is checked first.
    missingId: {
      id = R.id.btnOpenFiles;
      LinearLayout btnOpenFiles = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenFiles == null) {
        break missingId;
      }

      id = R.id.btnOpenOfficeDemo;
      TextView btnOpenOfficeDemo = ViewBindings.findChildViewById(rootView, id);
      if (btnOpenOfficeDemo == null) {
        break missingId;
      }

      id = R.id.btnTypeExcel;
      LinearLayout btnTypeExcel = ViewBindings.findChildViewById(rootView, id);
      if (btnTypeExcel == null) {
        break missingId;
      }

      id = R.id.btnTypePpt;
      LinearLayout btnTypePpt = ViewBindings.findChildViewById(rootView, id);
      if (btnTypePpt == null) {
        break missingId;
      }

      id = R.id.btnTypeWord;
      LinearLayout btnTypeWord = ViewBindings.findChildViewById(rootView, id);
      if (btnTypeWord == null) {
        break missingId;
      }

      id = R.id.rvHomeTemplates;
      RecyclerView rvHomeTemplates = ViewBindings.findChildViewById(rootView, id);
      if (rvHomeTemplates == null) {
        break missingId;
      }

      id = R.id.taskSwitcher;
      // A view under this ID that is not a ViewFlipper throws ClassCastException here instead of
      // leading to a break.
      ViewFlipper taskSwitcher = ViewBindings.findChildViewById(rootView, id);
      if (taskSwitcher == null) {
        break missingId;
      }

      id = R.id.tvHomeTemplateState;
      TextView tvHomeTemplateState = ViewBindings.findChildViewById(rootView, id);
      if (tvHomeTemplateState == null) {
        break missingId;
      }

      id = R.id.tvOpenFileHint;
      TextView tvOpenFileHint = ViewBindings.findChildViewById(rootView, id);
      if (tvOpenFileHint == null) {
        break missingId;
      }

      // Reached only after all nine children were found; the root cast to NestedScrollView can
      // still throw ClassCastException.
      return new FragmentHomeLayoutBinding((NestedScrollView) rootView, btnOpenFiles,
          btnOpenOfficeDemo, btnTypeExcel, btnTypePpt, btnTypeWord, rvHomeTemplates, taskSwitcher,
          tvHomeTemplateState, tvOpenFileHint);
    }
    // Converts the leftover ID into its resource name so the exception names the missing view.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
