/*
 * Gives typed access to a home task card for presentations: a LinearLayout root with two
 * LinearLayout children, btnNewPpt and btnTemplatePpt. inflate builds the card and bind checks for
 * btnNewPpt first and btnTemplatePpt second. The binding is created only when both are found;
 * otherwise bind throws a NullPointerException naming the first one missing.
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
public final class ItemHomeTaskPptBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Typed LinearLayout, so the layout view under this id must be a LinearLayout or a subclass, or
   * bind throws ClassCastException.
   */
  @NonNull
  public final LinearLayout btnNewPpt;

  @NonNull
  public final LinearLayout btnTemplatePpt;

  private ItemHomeTaskPptBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout btnNewPpt,
      @NonNull LinearLayout btnTemplatePpt) {
    this.rootView = rootView;
    this.btnNewPpt = btnNewPpt;
    this.btnTemplatePpt = btnTemplatePpt;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeTaskPptBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root's layout_ attributes are ignored and it carries no layout
    // params.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeTaskPptBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the inflater only derives layout params from parent; attaching
    // is done below.
    View root = inflater.inflate(R.layout.item_home_task_ppt, parent, false);
    // parent must be non-null in this branch or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeTaskPptBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      id = R.id.btnNewPpt;
      LinearLayout btnNewPpt = ViewBindings.findChildViewById(rootView, id);
      if (btnNewPpt == null) {
        break missingId;
      }

      // Reached only when btnNewPpt was found, so a failure here means btnTemplatePpt alone is
      // absent.
      id = R.id.btnTemplatePpt;
      LinearLayout btnTemplatePpt = ViewBindings.findChildViewById(rootView, id);
      if (btnTemplatePpt == null) {
        break missingId;
      }

      return new ItemHomeTaskPptBinding((LinearLayout) rootView, btnNewPpt, btnTemplatePpt);
    }
    // id is the id whose lookup failed, formatted by getResourceName as package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
