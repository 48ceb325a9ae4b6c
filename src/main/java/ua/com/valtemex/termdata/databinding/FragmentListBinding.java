/*
 * Binds the fragment_list layout to typed fields: two CardViews, a Guideline, four ImageButtons, a
 * ProgressBar, three RecyclerViews and two text views, plus the ConstraintLayout root returned by
 * getRoot. Both inflate overloads deliver the root to bind, which searches for all thirteen child
 * ids in a fixed order. It calls the constructor only when each one is found. Unlike the other
 * fragment holders, no field aliases the root, so the root is touched by a cast only at
 * construction.
 */
package ua.com.valtemex.termdata.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ua.com.valtemex.termdata.R;

public final class FragmentListBinding implements ViewBinding {
  /**
   * The only reference to the root; no public field points at it, so getRoot is the way to reach
   * it.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final CardView cardView2;

  /**
   * A Guideline is still a child view, so it is looked up and required like the others.
   */
  @NonNull
  public final Guideline guideline2;

  @NonNull
  public final ImageButton imBluetoothConnect;

  @NonNull
  public final ImageButton imBluetoothOn;

  @NonNull
  public final ImageButton imBluetoothSearch;

  @NonNull
  public final ImageButton imBluetoothSearchBle;

  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final RecyclerView rcViewPaired;

  @NonNull
  public final RecyclerView rcViewSearch;

  @NonNull
  public final RecyclerView rcViewSearchBle;

  @NonNull
  public final TextView tvPaired;

  @NonNull
  public final TextView tvSearch;

  /**
   * Private: instances come only from bind, which has checked every argument for null.
   */
  private FragmentListBinding(@NonNull ConstraintLayout rootView, @NonNull CardView cardView,
      @NonNull CardView cardView2, @NonNull Guideline guideline2,
      @NonNull ImageButton imBluetoothConnect, @NonNull ImageButton imBluetoothOn,
      @NonNull ImageButton imBluetoothSearch, @NonNull ImageButton imBluetoothSearchBle,
      @NonNull ProgressBar progressBar, @NonNull RecyclerView rcViewPaired,
      @NonNull RecyclerView rcViewSearch, @NonNull RecyclerView rcViewSearchBle,
      @NonNull TextView tvPaired, @NonNull TextView tvSearch) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.cardView2 = cardView2;
    this.guideline2 = guideline2;
    this.imBluetoothConnect = imBluetoothConnect;
    this.imBluetoothOn = imBluetoothOn;
    this.imBluetoothSearch = imBluetoothSearch;
    this.imBluetoothSearchBle = imBluetoothSearchBle;
    this.progressBar = progressBar;
    this.rcViewPaired = rcViewPaired;
    this.rcViewSearch = rcViewSearch;
    this.rcViewSearchBle = rcViewSearchBle;
    this.tvPaired = tvPaired;
    this.tvSearch = tvSearch;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Detached inflate: null parent, no attach, and no container layout params for the root.
   */
  @NonNull
  public static FragmentListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * parent supplies layout params during inflation. The root is attached only by the addView
   * below, so a null parent with attachToParent true throws there.
   */
  @NonNull
  public static FragmentListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.fragment_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentListBinding bind(@NonNull View rootView) {
    // Breaks out to the error below with the id of the first missing view.
    int id;
    // Search order matters when several ids are gone: the one earliest in this sequence is the one
    // reported.
    missingId: {
      id = R.id.cardView;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.cardView2;
      CardView cardView2 = ViewBindings.findChildViewById(rootView, id);
      if (cardView2 == null) {
        break missingId;
      }

      id = R.id.guideline2;
      Guideline guideline2 = ViewBindings.findChildViewById(rootView, id);
      if (guideline2 == null) {
        break missingId;
      }

      id = R.id.imBluetoothConnect;
      ImageButton imBluetoothConnect = ViewBindings.findChildViewById(rootView, id);
      if (imBluetoothConnect == null) {
        break missingId;
      }

      id = R.id.imBluetoothOn;
      ImageButton imBluetoothOn = ViewBindings.findChildViewById(rootView, id);
      if (imBluetoothOn == null) {
        break missingId;
      }

      id = R.id.imBluetoothSearch;
      ImageButton imBluetoothSearch = ViewBindings.findChildViewById(rootView, id);
      if (imBluetoothSearch == null) {
        break missingId;
      }

      id = R.id.imBluetoothSearchBle;
      ImageButton imBluetoothSearchBle = ViewBindings.findChildViewById(rootView, id);
      if (imBluetoothSearchBle == null) {
        break missingId;
      }

      id = R.id.progressBar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.rcViewPaired;
      RecyclerView rcViewPaired = ViewBindings.findChildViewById(rootView, id);
      if (rcViewPaired == null) {
        break missingId;
      }

      id = R.id.rcViewSearch;
      RecyclerView rcViewSearch = ViewBindings.findChildViewById(rootView, id);
      if (rcViewSearch == null) {
        break missingId;
      }

      id = R.id.rcViewSearchBle;
      RecyclerView rcViewSearchBle = ViewBindings.findChildViewById(rootView, id);
      if (rcViewSearchBle == null) {
        break missingId;
      }

      id = R.id.tvPaired;
      TextView tvPaired = ViewBindings.findChildViewById(rootView, id);
      if (tvPaired == null) {
        break missingId;
      }

      id = R.id.tvSearch;
      TextView tvSearch = ViewBindings.findChildViewById(rootView, id);
      if (tvSearch == null) {
        break missingId;
      }

      // The only cast of the root. It happens after all thirteen lookups, so a wrong root type
      // yields ClassCastException only in a layout that has every id.
      return new FragmentListBinding((ConstraintLayout) rootView, cardView, cardView2, guideline2,
          imBluetoothConnect, imBluetoothOn, imBluetoothSearch, imBluetoothSearchBle, progressBar,
          rcViewPaired, rcViewSearch, rcViewSearchBle, tvPaired, tvSearch);
    }
    // Example: if the first twelve lookups succeed and only tvSearch is missing, id holds
    // R.id.tvSearch and the exception message ends with package:id/tvSearch.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
