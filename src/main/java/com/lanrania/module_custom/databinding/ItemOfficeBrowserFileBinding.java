/*
 * Holds the views of one file row in an office file browser list: a LinearLayout root with the
 * file name and meta TextViews and a type icon. inflate creates the row and bind resolves
 * tvFileName, tvMeta and tvTypeIcon in that order. A binding exists only once all three are found.
 * Otherwise bind throws a NullPointerException naming the first absent id.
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
public final class ItemOfficeBrowserFileBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView tvFileName;

  @NonNull
  public final TextView tvMeta;

  /**
   * Declared as ImageView; bind assigns its lookup to an ImageView local, so the view under this
   * id must be an ImageView or a subclass, or bind throws ClassCastException.
   */
  @NonNull
  public final ImageView tvTypeIcon;

  private ItemOfficeBrowserFileBinding(@NonNull LinearLayout rootView,
      @NonNull TextView tvFileName, @NonNull TextView tvMeta, @NonNull ImageView tvTypeIcon) {
    this.rootView = rootView;
    this.tvFileName = tvFileName;
    this.tvMeta = tvMeta;
    this.tvTypeIcon = tvTypeIcon;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemOfficeBrowserFileBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent drops the root's layout_ attributes, so a row inflated this way has no layout
    // params until a container assigns them.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemOfficeBrowserFileBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false yields layout params matching parent without
    // attaching; a list adapter usually needs exactly that.
    View root = inflater.inflate(R.layout.item_office_browser_file, parent, false);
    // parent must be non-null whenever attachToParent is true, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemOfficeBrowserFileBinding bind(@NonNull View rootView) {
    // Each lookup records its id so the first missing view can be reported.
    int id;
    missingId: {
      // For example, with tvMeta and tvTypeIcon both missing, the lookups stop at tvMeta and the
      // message names it alone.
      id = R.id.tvFileName;
      TextView tvFileName = ViewBindings.findChildViewById(rootView, id);
      if (tvFileName == null) {
        break missingId;
      }

      id = R.id.tvMeta;
      TextView tvMeta = ViewBindings.findChildViewById(rootView, id);
      if (tvMeta == null) {
        break missingId;
      }

      id = R.id.tvTypeIcon;
      ImageView tvTypeIcon = ViewBindings.findChildViewById(rootView, id);
      if (tvTypeIcon == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only after all three children are found.
      return new ItemOfficeBrowserFileBinding((LinearLayout) rootView, tvFileName, tvMeta,
          tvTypeIcon);
    }
    // id holds the first lookup that returned null; getResourceName formats it as
    // package:type/entry.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
