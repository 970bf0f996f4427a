/*
 * Binds the office template screen, whose root is a SmartRefreshLayout, to typed fields for its
 * header, tabs, category and hot-search rows, search entry, result texts and list. inflate hands
 * the new tree to bind. bind resolves nine child ids in alphabetical order, stops at the first
 * missing one and throws with its name, and otherwise passes every view to the private
 * constructor. The root is stored twice, as the private rootView returned by getRoot and as the
 * public refreshTemplates field, so both refer to one view.
 */
package com.lanrania.module_custom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.tabs.TabLayout;
import com.lanrania.module_custom.R;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

@SuppressWarnings("unused")
public final class FragmentOfficeTemplateBinding implements ViewBinding {
  @NonNull
  private final SmartRefreshLayout rootView;

  @NonNull
  public final LinearLayout llCategories;

  @NonNull
  public final TabLayout llDocTypes;

  @NonNull
  public final LinearLayout llHotSearch;

  /**
   * Holds the same object as rootView, so anything set through either reference affects the one
   * layout.
   */
  @NonNull
  public final SmartRefreshLayout refreshTemplates;

  @NonNull
  public final RecyclerView rvTemplates;

  @NonNull
  public final LinearLayout templateHeader;

  @NonNull
  public final TextView tvSearchEntry;

  @NonNull
  public final TextView tvTemplateResultCount;

  @NonNull
  public final TextView tvTemplateResultTitle;

  @NonNull
  public final TextView tvTemplateState;

  /**
   * The constructor receives the root in two parameters; bind passes the same view for both.
   */
  private FragmentOfficeTemplateBinding(@NonNull SmartRefreshLayout rootView,
      @NonNull LinearLayout llCategories, @NonNull TabLayout llDocTypes,
      @NonNull LinearLayout llHotSearch, @NonNull SmartRefreshLayout refreshTemplates,
      @NonNull RecyclerView rvTemplates, @NonNull LinearLayout templateHeader,
      @NonNull TextView tvSearchEntry, @NonNull TextView tvTemplateResultCount,
      @NonNull TextView tvTemplateResultTitle, @NonNull TextView tvTemplateState) {
    this.rootView = rootView;
    this.llCategories = llCategories;
    this.llDocTypes = llDocTypes;
    this.llHotSearch = llHotSearch;
    this.refreshTemplates = refreshTemplates;
    this.rvTemplates = rvTemplates;
    this.templateHeader = templateHeader;
    this.tvSearchEntry = tvSearchEntry;
    this.tvTemplateResultCount = tvTemplateResultCount;
    this.tvTemplateResultTitle = tvTemplateResultTitle;
    this.tvTemplateState = tvTemplateState;
  }

  @Override
  @NonNull
  public SmartRefreshLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentOfficeTemplateBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are ignored and it has no layout params until
    // it is added to a container.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentOfficeTemplateBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only supplies layout params for the root here; attaching happens below and needs
    // parent to be non-null whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_office_template, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentOfficeTemplateBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    // For instance, when llHotSearch is absent, the root cast and every later lookup are skipped,
    // and the message names llHotSearch.
    missingId: {
      id = R.id.llCategories;
      LinearLayout llCategories = ViewBindings.findChildViewById(rootView, id);
      if (llCategories == null) {
        break missingId;
      }

      id = R.id.llDocTypes;
      TabLayout llDocTypes = ViewBindings.findChildViewById(rootView, id);
      if (llDocTypes == null) {
        break missingId;
      }

      id = R.id.llHotSearch;
      LinearLayout llHotSearch = ViewBindings.findChildViewById(rootView, id);
      if (llHotSearch == null) {
        break missingId;
      }

      // Taken from the root instead of looked up, because findChildViewById only searches below
      // the root; this cast runs before the remaining lookups, so a root of another type throws
      // ClassCastException even if children are missing.
      SmartRefreshLayout refreshTemplates = (SmartRefreshLayout) rootView;

      id = R.id.rvTemplates;
      RecyclerView rvTemplates = ViewBindings.findChildViewById(rootView, id);
      if (rvTemplates == null) {
        break missingId;
      }

      id = R.id.templateHeader;
      LinearLayout templateHeader = ViewBindings.findChildViewById(rootView, id);
      if (templateHeader == null) {
        break missingId;
      }

      id = R.id.tvSearchEntry;
      TextView tvSearchEntry = ViewBindings.findChildViewById(rootView, id);
      if (tvSearchEntry == null) {
        break missingId;
      }

      id = R.id.tvTemplateResultCount;
      TextView tvTemplateResultCount = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplateResultCount == null) {
        break missingId;
      }

      id = R.id.tvTemplateResultTitle;
      TextView tvTemplateResultTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplateResultTitle == null) {
        break missingId;
      }

      id = R.id.tvTemplateState;
      TextView tvTemplateState = ViewBindings.findChildViewById(rootView, id);
      if (tvTemplateState == null) {
        break missingId;
      }

      // This second cast of the same root cannot fail, since the one above already succeeded.
      return new FragmentOfficeTemplateBinding((SmartRefreshLayout) rootView, llCategories,
          llDocTypes, llHotSearch, refreshTemplates, rvTemplates, templateHeader, tvSearchEntry,
          tvTemplateResultCount, tvTemplateResultTitle, tvTemplateState);
    }
    // The refreshTemplates step never assigns id, so id still names the lookup that returned null.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
