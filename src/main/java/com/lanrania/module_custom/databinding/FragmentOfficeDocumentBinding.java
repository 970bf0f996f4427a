/*
 * Holds typed references to the views of the office document screen, whose root is a
 * ConstraintLayout, so callers can reach them without repeated id lookups. Both inflate overloads
 * turn the layout into a view tree and pass it to bind. bind looks up twelve child ids in a fixed
 * order and only then builds the object through the private constructor. A binding therefore
 * exists only when every listed child was found, and since all fields are final they stay tied to
 * that one tree. A missing child ends bind with a NullPointerException naming it, and a root of
 * another type fails at the cast.
 */
package com.lanrania.module_custom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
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

import com.google.android.material.tabs.TabLayout;
import com.lanrania.module_custom.R;

/**
 * Every field is looked up in bind whether or not any caller reads it, so removing one of these
 * views from the layout makes bind throw even when no code uses that view.
 */
@SuppressWarnings("unused")
public final class FragmentOfficeDocumentBinding implements ViewBinding {
  /**
   * Kept private and exposed only through getRoot; it is the very object passed to bind, cast to
   * ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView btnClearSearch;

  @NonNull
  public final TextView btnEmptyAction;

  @NonNull
  public final TextView btnRecover;

  @NonNull
  public final LinearLayout emptyView;

  @NonNull
  public final EditText etSearch;

  @NonNull
  public final LinearLayout header;

  @NonNull
  public final TabLayout llTypeTabs;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rvDocuments;

  @NonNull
  public final FrameLayout searchContainer;

  @NonNull
  public final TextView tvEmptyDesc;

  @NonNull
  public final TextView tvEmptyTitle;

  /**
   * Private so instances come only from bind, which passes only views it actually found in the
   * same tree.
   */
  private FragmentOfficeDocumentBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView btnClearSearch, @NonNull TextView btnEmptyAction,
      @NonNull TextView btnRecover, @NonNull LinearLayout emptyView, @NonNull EditText etSearch,
      @NonNull LinearLayout header, @NonNull TabLayout llTypeTabs,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rvDocuments,
      @NonNull FrameLayout searchContainer, @NonNull TextView tvEmptyDesc,
      @NonNull TextView tvEmptyTitle) {
    this.rootView = rootView;
    this.btnClearSearch = btnClearSearch;
    this.btnEmptyAction = btnEmptyAction;
    this.btnRecover = btnRecover;
    this.emptyView = emptyView;
    this.etSearch = etSearch;
    this.header = header;
    this.llTypeTabs = llTypeTabs;
    this.progressBar = progressBar;
    this.rvDocuments = rvDocuments;
    this.searchContainer = searchContainer;
    this.tvEmptyDesc = tvEmptyDesc;
    this.tvEmptyTitle = tvEmptyTitle;
  }

  /**
   * Narrows the interface's View return to ConstraintLayout, so callers can use layout-specific
   * methods without a cast.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so LayoutInflater ignores the layout_ attributes on the root element
   * and the root gets no layout params until it is added somewhere.
   */
  @NonNull
  public static FragmentOfficeDocumentBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOfficeDocumentBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is passed only so layout params suited to it are built for the root; false keeps
    // the inflater from attaching, leaving that to the check below.
    View root = inflater.inflate(R.layout.fragment_office_document, parent, false);
    // When attachToParent is true, parent must not be null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after any attaching, so a missing view throws while the root already sits inside
    // parent.
    return bind(root);
  }

  /**
   * Works on any already inflated root; the binding stores the found views themselves, in the
   * alphabetical order of their id names rather than layout order.
   */
  @NonNull
  public static FragmentOfficeDocumentBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      // For example, if both btnRecover and etSearch are absent, the lookups stop at btnRecover
      // because it comes first, so only that name is reported.
      id = R.id.btnClearSearch;
      // findChildViewById searches the root's descendants; if the view under this id has another
      // class, the assignment to the typed local throws ClassCastException instead of reaching the
      // missing-id report.
      ImageView btnClearSearch = ViewBindings.findChildViewById(rootView, id);
      if (btnClearSearch == null) {
        break missingId;
      }

      id = R.id.btnEmptyAction;
      TextView btnEmptyAction = ViewBindings.findChildViewById(rootView, id);
      if (btnEmptyAction == null) {
        break missingId;
      }

      id = R.id.btnRecover;
      TextView btnRecover = ViewBindings.findChildViewById(rootView, id);
      if (btnRecover == null) {
        break missingId;
      }

      id = R.id.emptyView;
      LinearLayout emptyView = ViewBindings.findChildViewById(rootView, id);
      if (emptyView == null) {
        break missingId;
      }

      id = R.id.etSearch;
      EditText etSearch = ViewBindings.findChildViewById(rootView, id);
      if (etSearch == null) {
        break missingId;
      }

      id = R.id.header;
      LinearLayout header = ViewBindings.findChildViewById(rootView, id);
      if (header == null) {
        break missingId;
      }

      id = R.id.llTypeTabs;
      TabLayout llTypeTabs = ViewBindings.findChildViewById(rootView, id);
      if (llTypeTabs == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rvDocuments;
      RecyclerView rvDocuments = ViewBindings.findChildViewById(rootView, id);
      if (rvDocuments == null) {
        break missingId;
      }

      id = R.id.searchContainer;
      FrameLayout searchContainer = ViewBindings.findChildViewById(rootView, id);
      if (searchContainer == null) {
        break missingId;
      }

      id = R.id.tvEmptyDesc;
      TextView tvEmptyDesc = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyDesc == null) {
        break missingId;
      }

      id = R.id.tvEmptyTitle;
      TextView tvEmptyTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvEmptyTitle == null) {
        break missingId;
      }

      // The root cast comes last, so a root of another type throws ClassCastException only after
      // all twelve children were found.
      return new FragmentOfficeDocumentBinding((ConstraintLayout) rootView, btnClearSearch,
          btnEmptyAction, btnRecover, emptyView, etSearch, header, llTypeTabs, progressBar,
          rvDocuments, searchContainer, tvEmptyDesc, tvEmptyTitle);
    }
    // Reached only through break, with id holding the first id whose lookup returned null;
    // getResourceName gives it as package:type/entry for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
