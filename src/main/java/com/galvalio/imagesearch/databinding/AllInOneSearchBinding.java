/*
 * View binding for the tabbed search layout, giving typed references to its pager and tab strip.
 * The inflate overloads inflate detached, attach only on request and then call bind. bind looks
 * the views up in a fixed order and throws on the first one missing.
 */
package com.galvalio.imagesearch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewpager2.widget.ViewPager2;

import com.galvalio.imagesearch.R;
import com.google.android.material.tabs.TabLayout;

/**
 * Binds all_in_one_search: the tab strip and the pager of search pages under it. The root must be a
 * LinearLayout.
 */
@SuppressWarnings("CanBeFinal")
public final class AllInOneSearchBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  /**
   * The paging widget under the tabs; bind refuses a layout without it.
   */
  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final TabLayout tabs;

  private AllInOneSearchBinding(@NonNull LinearLayout rootView, @NonNull ViewPager2 pager,
      @NonNull TabLayout tabs) {
    this.rootView = rootView;
    this.pager = pager;
    this.tabs = tabs;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static AllInOneSearchBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation with default layout params; the caller attaches the root where it needs
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static AllInOneSearchBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent provides layout params only; the view is attached below only when asked.
    View root = inflater.inflate(R.layout.all_in_one_search, parent, false);
    // Requires a non-null parent whenever the flag is true.
    if (attachToParent) {
      // The flag is checked after inflation, so the root is added exactly once when it is true.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static AllInOneSearchBinding bind(@NonNull View rootView) {
    int id;
    // The first null lookup leaves the block with id still set to that view's ID.
    missingId: {
      id = R.id.pager;
      // pager is looked up before tabs, so if both are missing the message names pager.
      ViewPager2 pager = rootView.findViewById(id);
      if (pager == null) {
        break missingId;
      }

      id = R.id.tabs;
      // Reached only when pager was found; a null here leaves id set to tabs.
      TabLayout tabs = rootView.findViewById(id);
      if (tabs == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a LinearLayout.
      return new AllInOneSearchBinding((LinearLayout) rootView, pager, tabs);
    }
    // The resource name, not the number, goes into the exception message.
    String missingId = rootView.getResources().getResourceName(id);
    // Unchecked, so a layout that lacks a view fails the first time it is bound, not at build
    // time.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
