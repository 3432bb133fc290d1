/*
 * Binds the fragment_slideshow layout's list and its pull-to-refresh wrapper, following the same
 * inflate-then-bind path as the other bindings. The tree is inflated, attached to the parent only
 * on request, and both ids are looked up before the binding is built. An absent id raises
 * NullPointerException carrying its resource name.
 */
package com.galvalio.imagesearch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;

import com.galvalio.imagesearch.R;

public final class FragmentSlideshowBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final RecyclerView photoList;

  @NonNull
  public final SwipeRefreshLayout photoListRefresh;

  private FragmentSlideshowBinding(@NonNull ConstraintLayout rootView,
      @NonNull RecyclerView photoList, @NonNull SwipeRefreshLayout photoListRefresh) {
    this.rootView = rootView;
    this.photoList = photoList;
    this.photoListRefresh = photoListRefresh;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentSlideshowBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentSlideshowBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // As in the other bindings, attachment is left to the addView below, which requires a non-null
    // parent whenever attachToParent is true.
    View root = inflater.inflate(R.layout.fragment_slideshow, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentSlideshowBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    missingId: {
      id = R.id.photoList;
      RecyclerView photoList = rootView.findViewById(id);
      if (photoList == null) {
        break missingId;
      }

      // The refresh wrapper is found by id like any other view, so it may be photoList's parent or
      // sit elsewhere under the root. If only it is missing, the message names photoListRefresh.
      id = R.id.photoListRefresh;
      SwipeRefreshLayout photoListRefresh = rootView.findViewById(id);
      if (photoListRefresh == null) {
        break missingId;
      }

      return new FragmentSlideshowBinding((ConstraintLayout) rootView, photoList, photoListRefresh);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
