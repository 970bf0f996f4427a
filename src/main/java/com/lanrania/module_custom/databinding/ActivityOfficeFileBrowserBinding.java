/*
 * Holds typed references to the views of the office file browser layout, whose root is a
 * ConstraintLayout, so callers need no repeated lookups. A caller either inflates the layout
 * through one of the inflate overloads, which pass the new view tree to bind, or hands an existing
 * tree straight to bind. bind finds each of the nineteen child views by ID and builds the object
 * only if all of them are present. Otherwise it throws before any object exists. Every reference
 * is final, so one binding stays tied to one view tree.
 */
package com.lanrania.module_custom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanrania.module_custom.R;

/**
 * Implementing ViewBinding lets generic code reach the layout root through getRoot without knowing
 * this concrete class.
 */
public final class ActivityOfficeFileBrowserBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the same view that was passed to bind,
   * cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  /**
   * Each public field is assigned once in the constructor from a bind lookup that had to succeed,
   * so none of them is null once the object exists.
   */
  @NonNull
  public final ImageView btnClear;

  @NonNull
  public final ImageView btnClose;

  @NonNull
  public final TextView btnRefresh;

  @NonNull
  public final TextView btnStateAction;

  @NonNull
  public final TextView chipExcel;

  @NonNull
  public final TextView chipPdf;

  @NonNull
  public final TextView chipPpt;

  @NonNull
  public final TextView chipRecent;

  @NonNull
  public final TextView chipWord;

  @NonNull
  public final EditText etKeyword;

  @NonNull
  public final ImageView ivStateIcon;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvBrowserFiles;

  @NonNull
  public final FrameLayout searchContainer;

  @NonNull
  public final FrameLayout stateIconContainer;

  @NonNull
  public final LinearLayout statePanel;

  @NonNull
  public final LinearLayout topBar;

  @NonNull
  public final TextView tvState;

  @NonNull
  public final HorizontalScrollView typeScroll;

  /**
   * Private, so instances come only from bind, which has already checked every argument for null.
   */
  private ActivityOfficeFileBrowserBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnClear, @NonNull ImageView btnClose, @NonNull TextView btnRefresh,
      @NonNull TextView btnStateAction, @NonNull TextView chipExcel, @NonNull TextView chipPdf,
      @NonNull TextView chipPpt, @NonNull TextView chipRecent, @NonNull TextView chipWord,
      @NonNull EditText etKeyword, @NonNull ImageView ivStateIcon, @NonNull ProgressBar progressBar,
      @NonNull RecyclerView rvBrowserFiles, @NonNull FrameLayout searchContainer,
      @NonNull FrameLayout stateIconContainer, @NonNull LinearLayout statePanel,
      @NonNull LinearLayout topBar, @NonNull TextView tvState,
      @NonNull HorizontalScrollView typeScroll) {
    this.rootView = rootView;
    this.btnClear = btnClear;
    this.btnClose = btnClose;
    this.btnRefresh = btnRefresh;
    this.btnStateAction = btnStateAction;
    this.chipExcel = chipExcel;
    this.chipPdf = chipPdf;
    this.chipPpt = chipPpt;
    this.chipRecent = chipRecent;
    this.chipWord = chipWord;
    this.etKeyword = etKeyword;
    this.ivStateIcon = ivStateIcon;
    this.progressBar = progressBar;
    this.rvBrowserFiles = rvBrowserFiles;
    this.searchContainer = searchContainer;
    this.stateIconContainer = stateIconContainer;
    this.statePanel = statePanel;
    this.topBar = topBar;
    this.tvState = tvState;
    this.typeScroll = typeScroll;
  }

  /**
   * Returns the narrower ConstraintLayout type instead of View, so callers can use layout-specific
   * methods without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the root gets no layout params from a container and is attached
   * nowhere.
   */
  @NonNull
  public static ActivityOfficeFileBrowserBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null because it is the target of addView.
   */
  @NonNull
  public static ActivityOfficeFileBrowserBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attach false lets the inflater build the root's layout params from
    // parent without adding it, so the step below is the only place the tree joins parent.
    View root = inflater.inflate(R.layout.activity_office_file_browser, parent, false);
    // Adding the root here keeps the inflated root as the value handed to bind. Inflating with
    // attach true would instead return parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // If bind throws, the caller gets no binding, but the root may already have been added to
    // parent.
    return bind(root);
  }

  /**
   * Works on any tree whose descendants carry these IDs, including one inflated elsewhere.
   * rootView itself must be a ConstraintLayout, or the final cast throws ClassCastException.
   */
  @NonNull
  public static ActivityOfficeFileBrowserBinding bind(@NonNull View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Each step stores its ID in id before the lookup, so a break leaves id naming the view that
    // was not found. Because the lookups run in this fixed order, if both btnClear and tvState are
    // absent the error names btnClear.
    missingId: {
      id = R.id.btnClear;
      // findChildViewById searches the views under rootView, not rootView itself. A view of
      // another class under this ID fails with ClassCastException at this assignment rather than
      // returning null.
      ImageView btnClear = ViewBindings.findChildViewById(rootView, id);
      if (btnClear == null) {
        break missingId;
      }

      id = R.id.btnClose;
      ImageView btnClose = ViewBindings.findChildViewById(rootView, id);
      if (btnClose == null) {
        break missingId;
      }

      id = R.id.btnRefresh;
      TextView btnRefresh = ViewBindings.findChildViewById(rootView, id);
      if (btnRefresh == null) {
        break missingId;
      }

      id = R.id.btnStateAction;
      TextView btnStateAction = ViewBindings.findChildViewById(rootView, id);
      if (btnStateAction == null) {
        break missingId;
      }

      id = R.id.chipExcel;
      TextView chipExcel = ViewBindings.findChildViewById(rootView, id);
      if (chipExcel == null) {
        break missingId;
      }

      id = R.id.chipPdf;
      TextView chipPdf = ViewBindings.findChildViewById(rootView, id);
      if (chipPdf == null) {
        break missingId;
      }

      id = R.id.chipPpt;
      TextView chipPpt = ViewBindings.findChildViewById(rootView, id);
      if (chipPpt == null) {
        break missingId;
      }

      id = R.id.chipRecent;
      TextView chipRecent = ViewBindings.findChildViewById(rootView, id);
      if (chipRecent == null) {
        break missingId;
      }

      id = R.id.chipWord;
      TextView chipWord = ViewBindings.findChildViewById(rootView, id);
      if (chipWord == null) {
        break missingId;
      }

      id = R.id.etKeyword;
      EditText etKeyword = ViewBindings.findChildViewById(rootView, id);
      if (etKeyword == null) {
        break missingId;
      }

      id = R.id.ivStateIcon;
      ImageView ivStateIcon = ViewBindings.findChildViewById(rootView, id);
      if (ivStateIcon == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvBrowserFiles;
      RecyclerView rvBrowserFiles = ViewBindings.findChildViewById(rootView, id);
      if (rvBrowserFiles == null) {
        break missingId;
      }

      id = R.id.searchContainer;
      FrameLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.stateIconContainer;
      FrameLayout stateIconContainer = ViewBindings.findChildViewById(rootView, id);
      if (stateIconContainer == null) {
        break missingId;
      }

      id = R.id.statePanel;
      LinearLayout statePanel = ViewBindings.findChildViewById(rootView, id);
      if (statePanel == null) {
        break missingId;
      }

      id = R.id.topBar;
      LinearLayout topBar = ViewBindings.findChildViewById(rootView, id);
      if (topBar == null) {
        break missingId;
      }

      id = R.id.tvState;
      TextView tvState = ViewBindings.findChildViewById(rootView, id);
      if (tvState == null) {
        break missingId;
      }

      id = R.id.typeScroll;
      HorizontalScrollView typeScroll = ViewBindings.findChildViewById(rootView, id);
      if (typeScroll == null) {
        break missingId;
      }

      // Reached only when all nineteen lookups found a view; the root cast is the last check.
      return new ActivityOfficeFileBrowserBinding((ConstraintLayout) rootView, btnClear, btnClose,
          btnRefresh, btnStateAction, chipExcel, chipPdf, chipPpt, chipRecent, chipWord, etKeyword,
          ivStateIcon, progressBar, rvBrowserFiles, searchContainer, stateIconContainer,
          statePanel, topBar, tvState, typeScroll);
    }
    // Reached only through a break. getResourceName turns the numeric ID into a readable name of
    // the form package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as a NullPointerException, so code guarding against a mismatched layout
    // must catch that type.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
