/*
 * Wraps a home task card for text documents, exposing the two LinearLayout children btnNewWord and
 * btnTemplateWord of its LinearLayout root. bind looks them up in that order and builds the
 * binding only if both exist. Otherwise it throws a NullPointerException with the first missing
 * id's resource name.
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
public final class ItemHomeTaskWordBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * Clicks are taken by this whole LinearLayout, since no separate button view is bound.
   */
  @NonNull
  public final LinearLayout btnNewWord;

  @NonNull
  public final LinearLayout btnTemplateWord;

  private ItemHomeTaskWordBinding(@NonNull LinearLayout rootView,
      @NonNull LinearLayout btnNewWord, @NonNull LinearLayout btnTemplateWord) {
    this.rootView = rootView;
    this.btnNewWord = btnNewWord;
    this.btnTemplateWord = btnTemplateWord;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemHomeTaskWordBinding inflate(@NonNull LayoutInflater inflater) {
    // The single-argument form passes a null parent, so the root's layout_ attributes are ignored
    // and the caller supplies layout params if needed.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemHomeTaskWordBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is used only to build layout params for the root; the inflater never attaches it
    // here.
    View root = inflater.inflate(R.layout.item_home_task_word, parent, false);
    // With attachToParent true, parent must be non-null or addView throws a NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemHomeTaskWordBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      // If both ids are absent, the lookups stop here and the message names btnNewWord alone.
      id = R.id.btnNewWord;
      LinearLayout btnNewWord = ViewBindings.findChildViewById(rootView, id);
      if (btnNewWord == null) {
        break missingId;
      }

      id = R.id.btnTemplateWord;
      LinearLayout btnTemplateWord = ViewBindings.findChildViewById(rootView, id);
      if (btnTemplateWord == null) {
        break missingId;
      }

      // The root cast runs after both lookups succeed, so a root of another type fails with
      // ClassCastException at this point.
      return new ItemHomeTaskWordBinding((LinearLayout) rootView, btnNewWord, btnTemplateWord);
    }
    // id still holds the failed lookup; getResourceName turns it into package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
