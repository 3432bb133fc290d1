/*
 * Gives typed, never-null access to the views of a photo card layout whose root is a CardView.
 * Either inflate overload inflates R.layout.photo_item and defers to bind, and bind can also wrap
 * a card inflated elsewhere. It looks up nine required children by ID in a fixed order and
 * constructs the binding only when all of them are found.
 */
package com.galvalio.imagesearch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galvalio.imagesearch.R;

@SuppressWarnings("CanBeFinal")
public final class PhotoItemBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final TextView photoAria;

  @NonNull
  public final ImageView photoDownload;

  @NonNull
  public final ImageView photoDownloadO;

  @NonNull
  public final TextView photoDownloadOriginal;

  @NonNull
  public final ConstraintLayout photoDownloadOriginalMain;

  @NonNull
  public final ImageView photoImage;

  @NonNull
  public final ConstraintLayout photoMain;

  @NonNull
  public final CheckBox photoSelect;

  /**
   * Typed as plain View, so a view of any class with this ID satisfies bind.
   */
  @NonNull
  public final View photoSelectBg;

  private PhotoItemBinding(@NonNull CardView rootView, @NonNull TextView photoAria,
      @NonNull ImageView photoDownload, @NonNull ImageView photoDownloadO,
      @NonNull TextView photoDownloadOriginal,
      @NonNull ConstraintLayout photoDownloadOriginalMain, @NonNull ImageView photoImage,
      @NonNull ConstraintLayout photoMain, @NonNull CheckBox photoSelect,
      @NonNull View photoSelectBg) {
    this.rootView = rootView;
    this.photoAria = photoAria;
    this.photoDownload = photoDownload;
    this.photoDownloadO = photoDownloadO;
    this.photoDownloadOriginal = photoDownloadOriginal;
    this.photoDownloadOriginalMain = photoDownloadOriginalMain;
    this.photoImage = photoImage;
    this.photoMain = photoMain;
    this.photoSelect = photoSelect;
    this.photoSelectBg = photoSelectBg;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static PhotoItemBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the card gets no parent-derived layout params and stays detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PhotoItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so bind receives the card itself, not the parent; if attachToParent is
    // true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.photo_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PhotoItemBinding bind(@NonNull View rootView) {
    int id;
    // Each step records its ID in id before searching, so the code after the block knows which
    // view was absent; with photoImage and photoSelect both missing, photoImage is reported
    // because it is checked first.
    missingId: {
      id = R.id.photoAria;
      TextView photoAria = rootView.findViewById(id);
      if (photoAria == null) {
        break missingId;
      }

      id = R.id.photoDownload;
      // The implicit cast of findViewById's result means a view under this ID of the wrong class
      // throws ClassCastException, not the missing-view message; photoSelectBg is the only lookup
      // here that cannot fail this way.
      ImageView photoDownload = rootView.findViewById(id);
      if (photoDownload == null) {
        break missingId;
      }

      id = R.id.photoDownloadO;
      ImageView photoDownloadO = rootView.findViewById(id);
      if (photoDownloadO == null) {
        break missingId;
      }

      id = R.id.photoDownloadOriginal;
      TextView photoDownloadOriginal = rootView.findViewById(id);
      if (photoDownloadOriginal == null) {
        break missingId;
      }

      id = R.id.photoDownloadOriginalMain;
      ConstraintLayout photoDownloadOriginalMain = rootView.findViewById(id);
      if (photoDownloadOriginalMain == null) {
        break missingId;
      }

      id = R.id.photoImage;
      ImageView photoImage = rootView.findViewById(id);
      if (photoImage == null) {
        break missingId;
      }

      id = R.id.photoMain;
      ConstraintLayout photoMain = rootView.findViewById(id);
      if (photoMain == null) {
        break missingId;
      }

      id = R.id.photoSelect;
      CheckBox photoSelect = rootView.findViewById(id);
      if (photoSelect == null) {
        break missingId;
      }

      id = R.id.photoSelectBg;
      View photoSelectBg = rootView.findViewById(id);
      if (photoSelectBg == null) {
        break missingId;
      }

      // The CardView cast runs last, so a wrong root type is reported only when all children
      // exist.
      return new PhotoItemBinding((CardView) rootView, photoAria, photoDownload, photoDownloadO,
          photoDownloadOriginal, photoDownloadOriginalMain, photoImage, photoMain, photoSelect,
          photoSelectBg);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
