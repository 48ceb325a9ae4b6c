/*
 * Binds the fragment_dash layout to typed fields: two buttons, a checkbox, a spinner, an editable
 * field, five text views, a progress bar and the ConstraintLayout root. The root is exposed twice,
 * through getRoot and as dashContainer. inflate produces the root, bind searches for eleven child
 * ids one after another, and the constructor runs only once every search has returned a view.
 * Fields are final and set once, so a holder stays tied to the tree it was bound to.
 */
package ua.com.valtemex.termdata.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ua.com.valtemex.termdata.R;

public final class FragmentDashBinding implements ViewBinding {
  /**
   * Private twin of dashContainer; both refer to the root.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button ClrButtonDash;

  @NonNull
  public final Button OKButtonDash;

  @NonNull
  public final CheckBox autoDash;

  /**
   * Filled from the root itself rather than found by id, so code that uses this field and code
   * that uses getRoot touch the same view.
   */
  @NonNull
  public final ConstraintLayout dashContainer;

  @NonNull
  public final TextView labelDash;

  @NonNull
  public final Spinner numDoc;

  @NonNull
  public final TextView plucodeDash;

  @NonNull
  public final TextView plunameDash;

  @NonNull
  public final TextView plupriceDash;

  @NonNull
  public final ProgressBar progressBarDash;

  @NonNull
  public final TextView textDash;

  @NonNull
  public final EditText valueDash;

  private FragmentDashBinding(@NonNull ConstraintLayout rootView, @NonNull Button ClrButtonDash,
      @NonNull Button OKButtonDash, @NonNull CheckBox autoDash,
      @NonNull ConstraintLayout dashContainer, @NonNull TextView labelDash, @NonNull Spinner numDoc,
      @NonNull TextView plucodeDash, @NonNull TextView plunameDash, @NonNull TextView plupriceDash,
      @NonNull ProgressBar progressBarDash, @NonNull TextView textDash,
      @NonNull EditText valueDash) {
    this.rootView = rootView;
    this.ClrButtonDash = ClrButtonDash;
    this.OKButtonDash = OKButtonDash;
    this.autoDash = autoDash;
    this.dashContainer = dashContainer;
    this.labelDash = labelDash;
    this.numDoc = numDoc;
    this.plucodeDash = plucodeDash;
    this.plunameDash = plunameDash;
    this.plupriceDash = plupriceDash;
    this.progressBarDash = progressBarDash;
    this.textDash = textDash;
    this.valueDash = valueDash;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentDashBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent may be null only when attachToParent is false; otherwise addView is called on it.
   * Passing it to inflate with attach false lets the root take the parent's layout params before
   * bind runs.
   */
  @NonNull
  public static FragmentDashBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_dash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The order of the searches decides which id is reported when several are missing: the first one
   * in this sequence wins.
   */
  @NonNull
  public static FragmentDashBinding bind(@NonNull View rootView) {
    // Breaks out to the error below with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.Clr_button_dash;
      Button ClrButtonDash = ViewBindings.findChildViewById(rootView, id);
      if (ClrButtonDash == null) {
        break missingId;
      }

      id = R.id.OK_button_dash;
      Button OKButtonDash = ViewBindings.findChildViewById(rootView, id);
      if (OKButtonDash == null) {
        break missingId;
      }

      id = R.id.auto_dash;
      CheckBox autoDash = ViewBindings.findChildViewById(rootView, id);
      if (autoDash == null) {
        break missingId;
      }

      // Taken by casting the root after three lookups. A root that is not a ConstraintLayout
      // throws ClassCastException here, before the remaining lookups run.
      ConstraintLayout dashContainer = (ConstraintLayout) rootView;

      id = R.id.label_dash;
      TextView labelDash = ViewBindings.findChildViewById(rootView, id);
      if (labelDash == null) {
        break missingId;
      }

      id = R.id.num_doc;
      Spinner numDoc = ViewBindings.findChildViewById(rootView, id);
      if (numDoc == null) {
        break missingId;
      }

      id = R.id.plucode_dash;
      TextView plucodeDash = ViewBindings.findChildViewById(rootView, id);
      if (plucodeDash == null) {
        break missingId;
      }

      id = R.id.pluname_dash;
      TextView plunameDash = ViewBindings.findChildViewById(rootView, id);
      if (plunameDash == null) {
        break missingId;
      }

      id = R.id.pluprice_dash;
      TextView plupriceDash = ViewBindings.findChildViewById(rootView, id);
      if (plupriceDash == null) {
        break missingId;
      }

      id = R.id.progressBar_dash;
      ProgressBar progressBarDash = ViewBindings.findChildViewById(rootView, id);
      if (progressBarDash == null) {
        break missingId;
      }

      id = R.id.text_dash;
      TextView textDash = ViewBindings.findChildViewById(rootView, id);
      if (textDash == null) {
        break missingId;
      }

      id = R.id.value_dash;
      EditText valueDash = ViewBindings.findChildViewById(rootView, id);
      if (valueDash == null) {
        break missingId;
      }

      return new FragmentDashBinding((ConstraintLayout) rootView, ClrButtonDash, OKButtonDash,
          autoDash, dashContainer, labelDash, numDoc, plucodeDash, plunameDash, plupriceDash,
          progressBarDash, textDash, valueDash);
    }
    // Example: if ten lookups succeed and only value_dash is missing, id holds R.id.value_dash.
    // getResourceName turns it into package:id/value_dash, and the NullPointerException carries
    // that name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
