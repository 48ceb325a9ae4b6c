/*
 * Binds the fragment_excise layout to typed fields: two buttons, two LinearLayouts, a ListView,
 * two text views, a progress bar and the ConstraintLayout root. The root is exposed both through
 * getRoot and as dashContainer. Either inflate overload passes the new root to bind, which
 * searches for the eight child ids in order. It builds the holder only after all of them are
 * found, so no field is ever null.
 */
package ua.com.valtemex.termdata.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ua.com.valtemex.termdata.R;

public final class FragmentExciseBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final Button ClrButtonExcise;

  @NonNull
  public final Button DownButtonExcise;

  /**
   * Although it shares its name with the dash layout's field, this one is filled with this
   * layout's own root, not found by a lookup.
   */
  @NonNull
  public final ConstraintLayout dashContainer;

  @NonNull
  public final LinearLayout linearLayout1;

  @NonNull
  public final LinearLayout linearLayout2;

  @NonNull
  public final ListView myExciseView;

  @NonNull
  public final TextView placeholder1;

  @NonNull
  public final TextView placeholder2;

  @NonNull
  public final ProgressBar progressBarExcise;

  private FragmentExciseBinding(@NonNull ConstraintLayout rootView,
      @NonNull Button ClrButtonExcise, @NonNull Button DownButtonExcise,
      @NonNull ConstraintLayout dashContainer, @NonNull LinearLayout linearLayout1,
      @NonNull LinearLayout linearLayout2, @NonNull ListView myExciseView,
      @NonNull TextView placeholder1, @NonNull TextView placeholder2,
      @NonNull ProgressBar progressBarExcise) {
    this.rootView = rootView;
    this.ClrButtonExcise = ClrButtonExcise;
    this.DownButtonExcise = DownButtonExcise;
    this.dashContainer = dashContainer;
    this.linearLayout1 = linearLayout1;
    this.linearLayout2 = linearLayout2;
    this.myExciseView = myExciseView;
    this.placeholder1 = placeholder1;
    this.placeholder2 = placeholder2;
    this.progressBarExcise = progressBarExcise;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * No parent and no attach: the root is returned detached.
   */
  @NonNull
  public static FragmentExciseBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflates with attach false so the root gets the parent's layout params, then adds it by hand
   * when attachToParent is true. A null parent in that case fails at addView.
   */
  @NonNull
  public static FragmentExciseBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_excise, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentExciseBinding bind(@NonNull View rootView) {
    // Breaks out to the error below with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.Clr_button_excise;
      Button ClrButtonExcise = ViewBindings.findChildViewById(rootView, id);
      if (ClrButtonExcise == null) {
        break missingId;
      }

      id = R.id.Down_button_excise;
      Button DownButtonExcise = ViewBindings.findChildViewById(rootView, id);
      if (DownButtonExcise == null) {
        break missingId;
      }

      // The root is cast here, between the second and third lookups. If it is not a
      // ConstraintLayout, a ClassCastException escapes bind instead of the missing-view error.
      ConstraintLayout dashContainer = (ConstraintLayout) rootView;

      id = R.id.linearLayout1;
      LinearLayout linearLayout1 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout1 == null) {
        break missingId;
      }

      id = R.id.linearLayout2;
      LinearLayout linearLayout2 = ViewBindings.findChildViewById(rootView, id);
      if (linearLayout2 == null) {
        break missingId;
      }

      id = R.id.my_excise_view;
      ListView myExciseView = ViewBindings.findChildViewById(rootView, id);
      if (myExciseView == null) {
        break missingId;
      }

      id = R.id.placeholder1;
      TextView placeholder1 = ViewBindings.findChildViewById(rootView, id);
      if (placeholder1 == null) {
        break missingId;
      }

      id = R.id.placeholder2;
      TextView placeholder2 = ViewBindings.findChildViewById(rootView, id);
      if (placeholder2 == null) {
        break missingId;
      }

      id = R.id.progressBar_excise;
      ProgressBar progressBarExcise = ViewBindings.findChildViewById(rootView, id);
      if (progressBarExcise == null) {
        break missingId;
      }

      // Reached only when all eight lookups have returned views; the root is cast again for the
      // private field.
      return new FragmentExciseBinding((ConstraintLayout) rootView, ClrButtonExcise,
          DownButtonExcise, dashContainer, linearLayout1, linearLayout2, myExciseView, placeholder1,
          placeholder2, progressBarExcise);
    }
    // Example: with both buttons and linearLayout1 present but linearLayout2 absent, id is
    // R.id.linearLayout2. The message then reads Missing required view with ID: followed by
    // package:id/linearLayout2.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
