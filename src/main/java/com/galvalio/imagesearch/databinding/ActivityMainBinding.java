/*
 * View binding for the main activity layout, giving typed references to the drawer root and the
 * navigation view. Both inflate overloads inflate detached, attach only on request, then go
 * through bind, so every route runs the same checks. bind casts the root and looks up each
 * required view; the first one missing ends in a NullPointerException that names its resource.
 */
package com.galvalio.imagesearch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewbinding.ViewBinding;

import com.galvalio.imagesearch.R;
import com.galvalio.imagesearch.ui.SKNavigationView;

/**
 * Binds activity_main, whose root must be a DrawerLayout holding the navigation view nav_view.
 */
@SuppressWarnings("CanBeFinal")
public final class ActivityMainBinding implements ViewBinding {
  /**
   * Returned by getRoot as the DrawerLayout type, so callers need no cast.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * The same object as the root view, taken from the root rather than looked up by ID.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  /**
   * Found by ID anywhere under the root; bind throws rather than leave it null.
   */
  @NonNull
  public final SKNavigationView navView;

  private ActivityMainBinding(@NonNull DrawerLayout rootView, @NonNull DrawerLayout drawerLayout,
      @NonNull SKNavigationView navView) {
    this.rootView = rootView;
    this.drawerLayout = drawerLayout;
    this.navView = navView;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets default layout params and is never attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityMainBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only, so the returned view stays the DrawerLayout root.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    // A true flag with a null parent throws NullPointerException at addView.
    if (attachToParent) {
      // Added after inflation, so the parent gets the root itself and not a wrapper.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityMainBinding bind(@NonNull View rootView) {
    int id;
    // A break leaves id holding the ID of the missing view.
    missingId: {
      // A cast, not a lookup: a root that is not a DrawerLayout throws ClassCastException.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.nav_view;
      // findViewById searches the root and all its descendants, so nav_view need not be a direct
      // child.
      SKNavigationView navView = rootView.findViewById(id);
      if (navView == null) {
        break missingId;
      }

      return new ActivityMainBinding((DrawerLayout) rootView, drawerLayout, navView);
    }
    // The missing view is reported by resource name rather than by its numeric ID.
    String missingId = rootView.getResources().getResourceName(id);
    // An unchecked exception, so callers of bind and inflate need no handler; the layout and the
    // binding must simply agree.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
