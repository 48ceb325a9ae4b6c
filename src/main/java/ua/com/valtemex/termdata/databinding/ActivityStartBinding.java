/*
 * Inflates or wraps the activity_start layout, whose root is a LinearLayout, and exposes two
 * buttons, an image, a label and a progress bar as non-null typed fields. Each inflate overload
 * hands the inflated root to bind, which finds the five children in a fixed order and constructs
 * the holder only if all of them are present.
 */
package ua.com.valtemex.termdata.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import ua.com.valtemex.termdata.R;

public final class ActivityStartBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button btnOKSt;

  @NonNull
  public final Button btnSett;

  @NonNull
  public final ImageView imageViewSt;

  @NonNull
  public final TextView lblStartSt;

  @NonNull
  public final ProgressBar progressBarStart;

  private ActivityStartBinding(@NonNull LinearLayout rootView, @NonNull Button btnOKSt,
      @NonNull Button btnSett, @NonNull ImageView imageViewSt, @NonNull TextView lblStartSt,
      @NonNull ProgressBar progressBarStart) {
    this.rootView = rootView;
    this.btnOKSt = btnOKSt;
    this.btnSett = btnSett;
    this.imageViewSt = imageViewSt;
    this.lblStartSt = lblStartSt;
    this.progressBarStart = progressBarStart;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityStartBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated with attach false so the parent only sets layout params. Attaching happens on the
    // next lines, which need a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_start, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityStartBinding bind(@NonNull View rootView) {
    // Breaks out to the error below with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.btn_OK_st;
      Button btnOKSt = ViewBindings.findChildViewById(rootView, id);
      if (btnOKSt == null) {
        break missingId;
      }

      id = R.id.btn_Sett;
      Button btnSett = ViewBindings.findChildViewById(rootView, id);
      if (btnSett == null) {
        break missingId;
      }

      id = R.id.imageView_st;
      ImageView imageViewSt = ViewBindings.findChildViewById(rootView, id);
      if (imageViewSt == null) {
        break missingId;
      }

      id = R.id.lblStart_st;
      TextView lblStartSt = ViewBindings.findChildViewById(rootView, id);
      if (lblStartSt == null) {
        break missingId;
      }

      id = R.id.progressBar_start;
      ProgressBar progressBarStart = ViewBindings.findChildViewById(rootView, id);
      if (progressBarStart == null) {
        break missingId;
      }

      // The root is cast to LinearLayout only here, after all five lookups succeed; a root of
      // another type throws ClassCastException.
      return new ActivityStartBinding((LinearLayout) rootView, btnOKSt, btnSett, imageViewSt,
          lblStartSt, progressBarStart);
    }
    // Example: if btn_OK_st and btn_Sett exist but imageView_st does not, id is R.id.imageView_st,
    // so the exception names that view and the last two are never searched.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
