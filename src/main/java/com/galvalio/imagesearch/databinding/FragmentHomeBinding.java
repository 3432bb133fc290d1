/*
 * Gives typed access to the five required views of the fragment_home layout, using the same
 * inflate-then-bind path as the other bindings. inflate creates the tree and optionally attaches
 * it; bind finds each id in turn and throws NullPointerException naming the first one that is
 * absent.
 */
package com.galvalio.imagesearch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galvalio.imagesearch.R;

public final class FragmentHomeBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView historyList;

  @NonNull
  public final TextView historyTitle;

  @NonNull
  public final ImageView mainSearch;

  @NonNull
  public final RelativeLayout searchButton;

  @NonNull
  public final ImageView searchLocationIcon1;

  /**
   * Argument order must match the call in bind. mainSearch and searchLocationIcon1 are both
   * ImageView, so swapping them still compiles.
   */
  private FragmentHomeBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView historyList, @NonNull TextView historyTitle,
      @NonNull ImageView mainSearch, @NonNull RelativeLayout searchButton,
      @NonNull ImageView searchLocationIcon1) {
    this.rootView = rootView;
    this.historyList = historyList;
    this.historyTitle = historyTitle;
    this.mainSearch = mainSearch;
    this.searchButton = searchButton;
    this.searchLocationIcon1 = searchLocationIcon1;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentHomeBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so the layout's own root comes back. The parent, if any, only
    // supplies layout parameters until the explicit addView below, which needs a non-null parent
    // when attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_home, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentHomeBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.historyList;
      RecyclerView historyList = rootView.findViewById(id);
      if (historyList == null) {
        break missingId;
      }

      id = R.id.historyTitle;
      TextView historyTitle = rootView.findViewById(id);
      if (historyTitle == null) {
        break missingId;
      }

      id = R.id.mainSearch;
      ImageView mainSearch = rootView.findViewById(id);
      if (mainSearch == null) {
        break missingId;
      }

      id = R.id.searchButton;
      // Here searchButton is a RelativeLayout, whereas the gallery binding's field of the same
      // name is a ConstraintLayout. The element in fragment_home must therefore be a
      // RelativeLayout or a subclass, or this assignment throws ClassCastException.
      RelativeLayout searchButton = rootView.findViewById(id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.searchLocationIcon1;
      ImageView searchLocationIcon1 = rootView.findViewById(id);
      if (searchLocationIcon1 == null) {
        break missingId;
      }

      // Reached only when all five lookups succeed; the cast requires the layout's root to be a
      // ConstraintLayout.
      return new FragmentHomeBinding((ConstraintLayout) rootView, historyList, historyTitle,
          mainSearch, searchButton, searchLocationIcon1);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
