/*
 * Binds the fragment_home layout to typed fields: two buttons, a checkbox, a LinearLayout, five
 * text views, a progress bar and the ConstraintLayout root, which also appears as homeContainer.
 * bind is the single path to a holder, and both inflate overloads end there. It searches for ten
 * child ids in a fixed order and constructs the object only when every one is found. A layout edit
 * that drops or renames any of those ids becomes an exception at bind time.
 */
package ua.com.valtemex.termdata.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ua.com.valtemex.termdata.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button ClrButtonHome;

  @NonNull
  public final Button OKButtonHome;

  @NonNull
  public final CheckBox autoHome;

  /**
   * Same object as the private root; bind assigns it by casting the root view.
   */
  @NonNull
  public final ConstraintLayout homeContainer;

  @NonNull
  public final TextView labelHome;

  @NonNull
  public final LinearLayout linearLayout;

  @NonNull
  public final TextView plucodeHome;

  @NonNull
  public final TextView plunameHome;

  @NonNull
  public final TextView plupriceHome;

  @NonNull
  public final ProgressBar progressBarHome;

  @NonNull
  public final TextView textHome;

  private FragmentHomeBinding(@NonNull ConstraintLayout rootView, @NonNull Button ClrButtonHome,
      @NonNull Button OKButtonHome, @NonNull CheckBox autoHome,
      @NonNull ConstraintLayout homeContainer, @NonNull TextView labelHome,
      @NonNull LinearLayout linearLayout, @NonNull TextView plucodeHome,
      @NonNull TextView plunameHome, @NonNull TextView plupriceHome,
      @NonNull ProgressBar progressBarHome, @NonNull TextView textHome) {
    this.rootView = rootView;
    this.ClrButtonHome = ClrButtonHome;
    this.OKButtonHome = OKButtonHome;
    this.autoHome = autoHome;
    this.homeContainer = homeContainer;
    this.labelHome = labelHome;
    this.linearLayout = linearLayout;
    this.plucodeHome = plucodeHome;
    this.plunameHome = plunameHome;
    this.plupriceHome = plupriceHome;
    this.progressBarHome = progressBarHome;
    this.textHome = textHome;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    // Parent null and attach false: the returned root is detached and carries no container layout
    // params.
    return inflate(inflater, null, false);
  }

  /**
   * When attachToParent is true, parent must be non-null, since addView is called on it. The
   * inflater itself is told not to attach, so the add happens exactly once.
   */
  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Breaks out to the error below with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.Clr_button_home;
      Button ClrButtonHome = ViewBindings.findChildViewById(rootView, id);
      if (ClrButtonHome == null) {
        break missingId;
      }

      id = R.id.OK_button_home;
      Button OKButtonHome = ViewBindings.findChildViewById(rootView, id);
      if (OKButtonHome == null) {
        break missingId;
      }

      id = R.id.auto_home;
      CheckBox autoHome = ViewBindings.findChildViewById(rootView, id);
      if (autoHome == null) {
        break missingId;
      }

      // Cast, not searched. A root of another type throws ClassCastException here, so the
      // missing-view message is never produced.
      ConstraintLayout homeContainer = (ConstraintLayout) rootView;

      id = R.id.label_home;
      TextView labelHome = ViewBindings.findChildViewById(rootView, id);
      if (labelHome == null) {
        break missingId;
      }

      id = R.id.linearLayout;
      LinearLayout linearLayout = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout == null) {
        break missingId;
      }

      id = R.id.plucode_home;
      TextView plucodeHome = ViewBindings.findChildViewById(rootView, id);
      if (plucodeHome == null) {
        break missingId;
      }

      id = R.id.pluname_home;
      TextView plunameHome = ViewBindings.findChildViewById(rootView, id);
      if (plunameHome == null) {
        break missingId;
      }

      id = R.id.pluprice_home;
      TextView plupriceHome = ViewBindings.findChildViewById(rootView, id);
      if (plupriceHome == null) {
        break missingId;
      }

      id = R.id.progressBar_home;
      ProgressBar progressBarHome = ViewBindings.findChildViewById(rootView, id);
      if (progressBarHome == null) {
        break missingId;
      }

      id = R.id.text_home;
      TextView textHome = ViewBindings.findChildViewById(rootView, id);
      if (textHome == null) {
        break missingId;
      }

      // Reached only after all ten lookups succeed; rootView is cast a second time for the private
      // field.
      return new FragmentHomeBinding((ConstraintLayout) rootView, ClrButtonHome, OKButtonHome,
          autoHome, homeContainer, labelHome, linearLayout, plucodeHome, plunameHome, plupriceHome,
          progressBarHome, textHome);
    }
    // Example: if Clr_button_home and OK_button_home exist but auto_home does not, id is
    // R.id.auto_home and the message names package:id/auto_home. The root cast and the seven later
    // lookups never run.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
