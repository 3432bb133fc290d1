/*
 * View binding for the filter layout, giving typed references to its four item-type radio buttons.
 * inflate inflates detached, attaches only when asked and calls bind. bind checks the buttons in a
 * fixed order and throws on the first missing one, then casts the root to RadioGroup, so the
 * binding always holds all four buttons and the group that keeps them exclusive.
 */
package com.galvalio.imagesearch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.galvalio.imagesearch.R;

/**
 * Binds filter_pref: one RadioGroup root holding the four item-type choices, so only one can be
 * checked at a time.
 */
@SuppressWarnings("CanBeFinal")
public final class FilterPrefBinding implements ViewBinding {
  /**
   * The group itself, returned by getRoot; callers can read or set the checked choice through it.
   */
  @NonNull
  private final RadioGroup rootView;

  /**
   * The choice that filters nothing by type.
   */
  @NonNull
  public final RadioButton typeAny;

  /**
   * One of the four exclusive choices; checking it unchecks the others through the shared group.
   */
  @NonNull
  public final RadioButton typeClip;

  @NonNull
  public final RadioButton typeGif;

  /**
   * Last of the four buttons bind requires.
   */
  @NonNull
  public final RadioButton typeLine;

  private FilterPrefBinding(@NonNull RadioGroup rootView, @NonNull RadioButton typeAny,
      @NonNull RadioButton typeClip, @NonNull RadioButton typeGif, @NonNull RadioButton typeLine) {
    this.rootView = rootView;
    this.typeAny = typeAny;
    this.typeClip = typeClip;
    this.typeGif = typeGif;
    this.typeLine = typeLine;
  }

  @Override
  @NonNull
  public RadioGroup getRoot() {
    return rootView;
  }

  @NonNull
  public static FilterPrefBinding inflate(@NonNull LayoutInflater inflater) {
    // Detached inflation; the caller decides where the group goes.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FilterPrefBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent is used only for layout params, so the returned view is the RadioGroup root.
    View root = inflater.inflate(R.layout.filter_pref, parent, false);
    // When attachToParent is true, parent must be non-null, or addView throws.
    if (attachToParent) {
      // Added after inflation, so the parent gets the RadioGroup root.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FilterPrefBinding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. The first null one breaks out with id set to that view's ID.
    missingId: {
      id = R.id.typeAny;
      // Example of the order: with typeAny present but typeClip and typeGif both missing, the
      // message names typeClip.
      RadioButton typeAny = rootView.findViewById(id);
      if (typeAny == null) {
        break missingId;
      }

      id = R.id.typeClip;
      RadioButton typeClip = rootView.findViewById(id);
      if (typeClip == null) {
        break missingId;
      }

      id = R.id.typeGif;
      RadioButton typeGif = rootView.findViewById(id);
      if (typeGif == null) {
        break missingId;
      }

      id = R.id.typeLine;
      // Reached only when the first three buttons were found.
      RadioButton typeLine = rootView.findViewById(id);
      if (typeLine == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a RadioGroup.
      return new FilterPrefBinding((RadioGroup) rootView, typeAny, typeClip, typeGif, typeLine);
    }
    // The missing view is reported by resource name rather than by its numeric ID.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as an unchecked exception naming the missing view's resource.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
