/*
 * Turns the activity_main layout into an object with one typed final field per view it needs, so
 * callers reach the barcode EditText, the navigation view and the rest without doing their own
 * lookups. Both inflate overloads end in bind. bind searches the inflated tree for each id in a
 * fixed order and builds the holder only when every search succeeds, so an instance never holds a
 * null view. A missing id, or a root that is not a ConstraintLayout, makes bind throw instead.
 */
package ua.com.valtemex.termdata.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import ua.com.valtemex.termdata.R;

public final class ActivityMainBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final EditText barcode;

  /**
   * Not searched for: bind stores the root view here, so this is the same object that getRoot
   * returns.
   */
  @NonNull
  public final ConstraintLayout container;

  @NonNull
  public final ImageButton imScannButton;

  @NonNull
  public final LinearLayout layoutScan;

  @NonNull
  public final LinearLayout linearLayoutFragment;

  @NonNull
  public final BottomNavigationView navView;

  @NonNull
  public final TextView tvConnect;

  private ActivityMainBinding(@NonNull ConstraintLayout rootView, @NonNull EditText barcode,
      @NonNull ConstraintLayout container, @NonNull ImageButton imScannButton,
      @NonNull LinearLayout layoutScan, @NonNull LinearLayout linearLayoutFragment,
      @NonNull BottomNavigationView navView, @NonNull TextView tvConnect) {
    this.rootView = rootView;
    this.barcode = barcode;
    this.container = container;
    this.imScannButton = imScannButton;
    this.layoutScan = layoutScan;
    this.linearLayoutFragment = linearLayoutFragment;
    this.navView = navView;
    this.tvConnect = tvConnect;
  }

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
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToParent is passed as false here so the parent only supplies layout params. The
    // addView below does the attaching, and a null parent with attachToParent true fails there.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    // Breaks out to the error below with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.barcode;
      EditText barcode = ViewBindings.findChildViewById(rootView, id);
      if (barcode == null) {
        break missingId;
      }

      // A cast, not a lookup; if the root is some other type, this throws ClassCastException.
      ConstraintLayout container = (ConstraintLayout) rootView;

      id = R.id.im_scann_button;
      ImageButton imScannButton = ViewBindings.findChildViewById(rootView, id);
      if (imScannButton == null) {
        break missingId;
      }

      id = R.id.layout_scan;
      LinearLayout layoutScan = ViewBindings.findChildViewById(rootView, id);
      if (layoutScan == null) {
        break missingId;
      }

      id = R.id.linearLayout_fragment;
      LinearLayout linearLayoutFragment = ViewBindings.findChildViewById(rootView, id);
      if (linearLayoutFragment == null) {
        break missingId;
      }

      id = R.id.nav_view;
      BottomNavigationView navView = ViewBindings.findChildViewById(rootView, id);
      if (navView == null) {
        break missingId;
      }

      id = R.id.tv_connect;
      TextView tvConnect = ViewBindings.findChildViewById(rootView, id);
      if (tvConnect == null) {
        break missingId;
      }

      return new ActivityMainBinding((ConstraintLayout) rootView, barcode, container,
          imScannButton, layoutScan, linearLayoutFragment, navView, tvConnect);
    }
    // Example: with barcode and im_scann_button found but layout_scan absent, id still holds
    // R.id.layout_scan and the message names it as package:id/layout_scan. The views after it are
    // never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
