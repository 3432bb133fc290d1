/*
 * Wraps the settings screen layout, whose LinearLayout root contains a FrameLayout with ID
 * settings. inflate inflates R.layout.settings_activity and passes it to bind, which checks for
 * that single child and throws with its resource name if it is absent.
 */
package com.galvalio.imagesearch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galvalio.imagesearch.R;

/**
 * Inline view binder for {@code settings_activity.xml} layout resource.
 */
@SuppressWarnings("CanBeFinal")
public final class SettingsActivityBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final FrameLayout settings;

  private SettingsActivityBinding(@NonNull LinearLayout rootView,
      @NonNull FrameLayout settings) {
    this.rootView = rootView;
    this.settings = settings;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static SettingsActivityBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent gives layout params only, because bind must receive the layout's own root. parent
    // must be non-null when attachToParent is true.
    View root = inflater.inflate(R.layout.settings_activity, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static SettingsActivityBinding bind(@NonNull View rootView) {
    // With one required view, a plain null check replaces the labeled block used when several
    // lookups share one error path.
    int id = R.id.settings;
    FrameLayout settings = rootView.findViewById(id);
    if (settings == null) {
      String missingId = rootView.getResources().getResourceName(id);
      throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }

    return new SettingsActivityBinding((LinearLayout) rootView, settings);
  }
}
