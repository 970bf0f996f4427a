/*
 * Binds a home task card with a LinearLayout root to its two clickable LinearLayout children, one
 * for a new spreadsheet and one for a spreadsheet template, judging by their ids. bind requires
 * both ids to be present below the root. If one is absent, bind throws a NullPointerException
 * naming the first absent id, checked in the order btnNewExcel then btnTemplateExcel.
 */
package com.lanrania.module_custom.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.lanrania.module_custom.R;

@SuppressWarnings("unused")
public final class ItemHomeTaskExcelBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * A LinearLayout rather than a Button, so any click handling is set on this whole layout.
   */
  @NonNull
  public final LinearLayout btnNewExcel;

  @NonNull
  public final LinearLayout btnTemplateExcel;

  private ItemHomeTaskExcelBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnNewExcel, @NonNull LinearLayout btnTemplateExcel) {
    this.rootView = rootView;
    this.btnNewExcel = btnNewExcel;
    this.btnTemplateExcel = btnTemplateExcel;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeTaskExcelBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent leaves the root without layout params, since LayoutInflater ignores the root's
    // layout_ attributes in that case.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeTaskExcelBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent only provides layout params here; attachToParent true with a null parent throws a
    // NullPointerException at addView.
    View root = inflater.inflate(R.layout.item_home_task_excel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeTaskExcelBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      // If btnNewExcel is missing, btnTemplateExcel is never checked, so only the first absent id
      // is reported even when both are gone.
      id = R.id.btnNewExcel;
      LinearLayout btnNewExcel = ViewBindings.findChildViewById(rootView, id);
      if (btnNewExcel == null) {
        break missingId;
      }

      id = R.id.btnTemplateExcel;
      LinearLayout btnTemplateExcel = ViewBindings.findChildViewById(rootView, id);
      if (btnTemplateExcel == null) {
        break missingId;
      }

      // The root cast happens after both lookups, so a root that is not a LinearLayout throws
      // ClassCastException only then.
      return new ItemHomeTaskExcelBinding((LinearLayout) rootView, btnNewExcel, btnTemplateExcel);
    }
    // id holds whichever lookup returned null; getResourceName renders it as package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
