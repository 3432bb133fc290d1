/*
 * Gives typed access to the children of the trends panel layout. inflate inflates
 * R.layout.more_trends, using the parent only for layout params, optionally adds the result to
 * that parent, and passes it to bind. bind resolves each required child by ID, throws on the first
 * one that is absent, and otherwise wraps the children with the ConstraintLayout root.
 */
package com.galvalio.imagesearch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galvalio.imagesearch.R;

@SuppressWarnings("CanBeFinal")
public final class MoreTrendsBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView arrow;

  /**
   * bind assigns the found view to this type, so a view of another class under countryList throws
   * ClassCastException rather than the missing-view message.
   */
  @NonNull
  public final AppCompatSpinner countryList;

  @NonNull
  public final TextView title;

  @NonNull
  public final RecyclerView trends;

  private MoreTrendsBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView arrow,
      @NonNull AppCompatSpinner countryList, @NonNull TextView title,
      @NonNull RecyclerView trends) {
    this.rootView = rootView;
    this.arrow = arrow;
    this.countryList = countryList;
    this.title = title;
    this.trends = trends;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static MoreTrendsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static MoreTrendsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.more_trends, parent, false);
    // parent must be non-null when attachToParent is true, or this call throws.
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static MoreTrendsBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run arrow, countryList, title, then trends; id keeps the ID being searched so the
    // exception can name the first one not found.
    missingId: {
      id = R.id.arrow;
      ImageView arrow = rootView.findViewById(id);
      if (arrow == null) {
        break missingId;
      }

      id = R.id.countryList;
      AppCompatSpinner countryList = rootView.findViewById(id);
      if (countryList == null) {
        break missingId;
      }

      id = R.id.title;
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      id = R.id.trends;
      RecyclerView trends = rootView.findViewById(id);
      if (trends == null) {
        break missingId;
      }

      // The root is cast only after every child is found, so a wrong root type surfaces here as
      // ClassCastException.
      return new MoreTrendsBinding((ConstraintLayout) rootView, arrow, countryList, title, trends);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
