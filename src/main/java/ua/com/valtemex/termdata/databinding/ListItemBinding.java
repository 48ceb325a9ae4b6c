/*
 * Binds the views of one device row, a checkbox and two text views found by id, so callers reach
 * them as fields. The inflate methods create the row and hand it to bind. bind looks up each child
 * view in turn and is the only path to the private constructor.
 */
package ua.com.valtemex.termdata.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ua.com.valtemex.termdata.R;

/**
 * Holds the views of R.layout.list_item, whose root is a LinearLayout. Every field is non-null
 * once an instance exists, because bind throws first if any view is absent.
 */
public final class ListItemBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final CheckBox checkBox;

  @NonNull
  public final TextView mac;

  @NonNull
  public final TextView name;

  private ListItemBinding(@NonNull LinearLayout rootView, @NonNull CheckBox checkBox,
      @NonNull TextView mac, @NonNull TextView name) {
    this.rootView = rootView;
    this.checkBox = checkBox;
    this.mac = mac;
    this.name = name;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The row is always inflated unattached and then added by hand when attachToParent is true. In
    // that case the parent must be non-null, or addView throws.
    View root = inflater.inflate(R.layout.list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ListItemBinding bind(@NonNull View rootView) {
    // Breaks out to the error below with the id of the first missing view.
    int id;
    missingId: {
      // id is set before each lookup, so after a break it still names the view that was missing.
      // The views are checked in the order checkBox, mac, name.
      id = R.id.checkBox;
      CheckBox checkBox = ViewBindings.findChildViewById(rootView, id);
      if (checkBox == null) {
        break missingId;
      }

      id = R.id.mac;
      TextView mac = ViewBindings.findChildViewById(rootView, id);
      if (mac == null) {
        break missingId;
      }

      id = R.id.name;
      TextView name = ViewBindings.findChildViewById(rootView, id);
      if (name == null) {
        break missingId;
      }

      // The cast requires the root to be a LinearLayout; a root of any other type throws
      // ClassCastException here.
      return new ListItemBinding((LinearLayout) rootView, checkBox, mac, name);
    }
    // Turns the numeric id into its resource name for the message, for example
    // "ua.com.valtemex.termdata:id/mac" when the mac view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
