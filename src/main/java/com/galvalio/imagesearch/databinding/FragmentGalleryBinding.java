/*
 * Binds the views of the fragment_gallery layout to typed final fields, so callers reach them
 * without doing their own lookups. inflate builds the view tree from the layout, attaches it to a
 * parent only when asked, and hands the root to bind. bind looks up every required id under that
 * root in a fixed order. It then either builds the binding through the private constructor or
 * throws a NullPointerException naming the first id it could not find. Instances never change
 * after construction, and getRoot returns the layout's top ConstraintLayout for the caller to
 * install as the fragment's view.
 */
package com.galvalio.imagesearch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.galvalio.imagesearch.R;
import com.galvalio.imagesearch.ui.CustomAutoCompleteTextView;

/**
 * Every exposed field is non-null once an instance exists, because bind is the only path to the
 * private constructor and it stops at any absent view.
 */
public final class FragmentGalleryBinding implements ViewBinding {
  /**
   * Private and reachable only through getRoot; it holds the same object that bind received,
   * already cast to ConstraintLayout.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final FrameLayout downloadADContainer;

  @NonNull
  public final ImageView downloadChecked;

  @NonNull
  public final ConstraintLayout downloadInfoTop;

  @NonNull
  public final TextView downloadText;

  @NonNull
  public final TextView downloadView;

  @NonNull
  public final ImageView downloadedImage1;

  @NonNull
  public final TextView downloadedImage1Res;

  @NonNull
  public final ConstraintLayout downloadedImages;

  @NonNull
  public final TextView loadingMoreContent;

  @NonNull
  public final ProgressBar loadingProgress;

  @NonNull
  public final ProgressBar loadingProgress2;

  @NonNull
  public final ImageView loadingProgressCancel;

  @NonNull
  public final TextView loadingStop;

  @NonNull
  public final TextView photoCount;

  @NonNull
  public final ImageView photoDownloadAll;

  @NonNull
  public final ConstraintLayout photoDownloadingMain;

  @NonNull
  public final ImageView photoDownloadingMainCancel;

  @NonNull
  public final RecyclerView photoList;

  @NonNull
  public final FrameLayout photoListWebContainer;

  @NonNull
  public final ConstraintLayout photoLoadingMain;

  @NonNull
  public final ImageView photoMultipleDownload;

  @NonNull
  public final ProgressBar progressbar;

  @NonNull
  public final ConstraintLayout searchButton;

  @NonNull
  public final ImageView searchFilter;

  @NonNull
  public final TextView searchImage;

  @NonNull
  public final ImageView searchLocationIcon1;

  @NonNull
  public final ImageView searchLocationIcon2;

  @NonNull
  public final CustomAutoCompleteTextView searchLocationText;

  /**
   * Parameter order must match the argument list in bind exactly. Many neighbouring parameters
   * share a type (TextView, ImageView, ConstraintLayout), so a swapped pair still compiles and
   * silently wires the wrong view to a field.
   */
  private FragmentGalleryBinding(@NonNull ConstraintLayout rootView,
      @NonNull FrameLayout downloadADContainer, @NonNull ImageView downloadChecked,
      @NonNull ConstraintLayout downloadInfoTop, @NonNull TextView downloadText,
      @NonNull TextView downloadView, @NonNull ImageView downloadedImage1,
      @NonNull TextView downloadedImage1Res, @NonNull ConstraintLayout downloadedImages,
      @NonNull TextView loadingMoreContent, @NonNull ProgressBar loadingProgress,
      @NonNull ProgressBar loadingProgress2, @NonNull ImageView loadingProgressCancel,
      @NonNull TextView loadingStop, @NonNull TextView photoCount,
      @NonNull ImageView photoDownloadAll, @NonNull ConstraintLayout photoDownloadingMain,
      @NonNull ImageView photoDownloadingMainCancel, @NonNull RecyclerView photoList,
      @NonNull FrameLayout photoListWebContainer, @NonNull ConstraintLayout photoLoadingMain,
      @NonNull ImageView photoMultipleDownload, @NonNull ProgressBar progressbar,
      @NonNull ConstraintLayout searchButton, @NonNull ImageView searchFilter,
      @NonNull TextView searchImage, @NonNull ImageView searchLocationIcon1,
      @NonNull ImageView searchLocationIcon2,
      @NonNull CustomAutoCompleteTextView searchLocationText) {
    this.rootView = rootView;
    this.downloadADContainer = downloadADContainer;
    this.downloadChecked = downloadChecked;
    this.downloadInfoTop = downloadInfoTop;
    this.downloadText = downloadText;
    this.downloadView = downloadView;
    this.downloadedImage1 = downloadedImage1;
    this.downloadedImage1Res = downloadedImage1Res;
    this.downloadedImages = downloadedImages;
    this.loadingMoreContent = loadingMoreContent;
    this.loadingProgress = loadingProgress;
    this.loadingProgress2 = loadingProgress2;
    this.loadingProgressCancel = loadingProgressCancel;
    this.loadingStop = loadingStop;
    this.photoCount = photoCount;
    this.photoDownloadAll = photoDownloadAll;
    this.photoDownloadingMain = photoDownloadingMain;
    this.photoDownloadingMainCancel = photoDownloadingMainCancel;
    this.photoList = photoList;
    this.photoListWebContainer = photoListWebContainer;
    this.photoLoadingMain = photoLoadingMain;
    this.photoMultipleDownload = photoMultipleDownload;
    this.progressbar = progressbar;
    this.searchButton = searchButton;
    this.searchFilter = searchFilter;
    this.searchImage = searchImage;
    this.searchLocationIcon1 = searchLocationIcon1;
    this.searchLocationIcon2 = searchLocationIcon2;
    this.searchLocationText = searchLocationText;
  }

  /**
   * Returns the top view captured at bind time, the same instance on every call.
   */
  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Shorthand for the three-argument form with no parent and no attachment, so the returned tree
   * is detached. With no parent, the inflater has nothing from which to build layout parameters
   * for the root.
   */
  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentGalleryBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false here, so the inflater returns the layout's own root rather than
    // the parent. A parent, when given, still serves to create the root's layout parameters.
    View root = inflater.inflate(R.layout.fragment_gallery, parent, false);
    // Attaching is done by hand after inflation. A true flag with a null parent throws
    // NullPointerException at addView, so callers that pass true must also pass a parent.
    if (attachToParent) {
      parent.addView(root);
    }
    // Lookups run on the new tree whether or not it was attached. If a view is missing, this
    // throws before the caller gets a binding, but an attached tree has already been added to the
    // parent.
    return bind(root);
  }

  /**
   * Works on any already-inflated view, not only one from inflate. findViewById searches the root
   * and its descendants, so the ids may sit at any depth. The root itself must be a
   * ConstraintLayout; otherwise the cast in the return throws ClassCastException after all lookups
   * have succeeded.
   */
  @NonNull
  public static FragmentGalleryBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first missing view.
    int id;
    // Each step writes its id into id before searching, so after a break id holds exactly the id
    // that failed. If downloadChecked and photoList are both absent, the checks stop at
    // downloadChecked and the message names only that one.
    missingId: {
      id = R.id.downloadADContainer;
      FrameLayout downloadADContainer = rootView.findViewById(id);
      if (downloadADContainer == null) {
        break missingId;
      }

      id = R.id.downloadChecked;
      ImageView downloadChecked = rootView.findViewById(id);
      if (downloadChecked == null) {
        break missingId;
      }

      id = R.id.downloadInfoTop;
      ConstraintLayout downloadInfoTop = rootView.findViewById(id);
      if (downloadInfoTop == null) {
        break missingId;
      }

      id = R.id.downloadText;
      TextView downloadText = rootView.findViewById(id);
      if (downloadText == null) {
        break missingId;
      }

      id = R.id.downloadView;
      TextView downloadView = rootView.findViewById(id);
      if (downloadView == null) {
        break missingId;
      }

      id = R.id.downloadedImage1;
      ImageView downloadedImage1 = rootView.findViewById(id);
      if (downloadedImage1 == null) {
        break missingId;
      }

      id = R.id.downloadedImage1Res;
      TextView downloadedImage1Res = rootView.findViewById(id);
      if (downloadedImage1Res == null) {
        break missingId;
      }

      id = R.id.downloadedImages;
      ConstraintLayout downloadedImages = rootView.findViewById(id);
      if (downloadedImages == null) {
        break missingId;
      }

      id = R.id.loadingMoreContent;
      TextView loadingMoreContent = rootView.findViewById(id);
      if (loadingMoreContent == null) {
        break missingId;
      }

      // The id resource here is loading_progress, with an underscore, unlike the field name.
      // Renaming that id in the layout means changing this reference as well.
      id = R.id.loading_progress;
      ProgressBar loadingProgress = rootView.findViewById(id);
      if (loadingProgress == null) {
        break missingId;
      }

      id = R.id.loadingProgress2;
      ProgressBar loadingProgress2 = rootView.findViewById(id);
      if (loadingProgress2 == null) {
        break missingId;
      }

      id = R.id.loadingProgressCancel;
      ImageView loadingProgressCancel = rootView.findViewById(id);
      if (loadingProgressCancel == null) {
        break missingId;
      }

      id = R.id.loadingStop;
      TextView loadingStop = rootView.findViewById(id);
      if (loadingStop == null) {
        break missingId;
      }

      id = R.id.photoCount;
      TextView photoCount = rootView.findViewById(id);
      if (photoCount == null) {
        break missingId;
      }

      id = R.id.photoDownloadAll;
      ImageView photoDownloadAll = rootView.findViewById(id);
      if (photoDownloadAll == null) {
        break missingId;
      }

      id = R.id.photoDownloadingMain;
      ConstraintLayout photoDownloadingMain = rootView.findViewById(id);
      if (photoDownloadingMain == null) {
        break missingId;
      }

      id = R.id.photoDownloadingMainCancel;
      ImageView photoDownloadingMainCancel = rootView.findViewById(id);
      if (photoDownloadingMainCancel == null) {
        break missingId;
      }

      id = R.id.photoList;
      RecyclerView photoList = rootView.findViewById(id);
      if (photoList == null) {
        break missingId;
      }

      id = R.id.photoListWebContainer;
      FrameLayout photoListWebContainer = rootView.findViewById(id);
      if (photoListWebContainer == null) {
        break missingId;
      }

      id = R.id.photoLoadingMain;
      ConstraintLayout photoLoadingMain = rootView.findViewById(id);
      if (photoLoadingMain == null) {
        break missingId;
      }

      id = R.id.photoMultipleDownload;
      ImageView photoMultipleDownload = rootView.findViewById(id);
      if (photoMultipleDownload == null) {
        break missingId;
      }

      id = R.id.progressbar;
      ProgressBar progressbar = rootView.findViewById(id);
      if (progressbar == null) {
        break missingId;
      }

      id = R.id.searchButton;
      ConstraintLayout searchButton = rootView.findViewById(id);
      if (searchButton == null) {
        break missingId;
      }

      id = R.id.searchFilter;
      ImageView searchFilter = rootView.findViewById(id);
      if (searchFilter == null) {
        break missingId;
      }

      id = R.id.searchImage;
      TextView searchImage = rootView.findViewById(id);
      if (searchImage == null) {
        break missingId;
      }

      id = R.id.searchLocationIcon1;
      ImageView searchLocationIcon1 = rootView.findViewById(id);
      if (searchLocationIcon1 == null) {
        break missingId;
      }

      id = R.id.searchLocationIcon2;
      ImageView searchLocationIcon2 = rootView.findViewById(id);
      if (searchLocationIcon2 == null) {
        break missingId;
      }

      id = R.id.searchLocationText;
      // The element with this id must be a CustomAutoCompleteTextView or a subclass of it. Any
      // other type fails this assignment with ClassCastException rather than the missing-view
      // exception.
      CustomAutoCompleteTextView searchLocationText = rootView.findViewById(id);
      if (searchLocationText == null) {
        break missingId;
      }

      // Reached only when all 28 lookups found a view; each is passed once, in the constructor's
      // field order.
      return new FragmentGalleryBinding((ConstraintLayout) rootView, downloadADContainer,
          downloadChecked, downloadInfoTop, downloadText, downloadView, downloadedImage1,
          downloadedImage1Res, downloadedImages, loadingMoreContent, loadingProgress,
          loadingProgress2, loadingProgressCancel, loadingStop, photoCount, photoDownloadAll,
          photoDownloadingMain, photoDownloadingMainCancel, photoList, photoListWebContainer,
          photoLoadingMain, photoMultipleDownload, progressbar, searchButton, searchFilter,
          searchImage, searchLocationIcon1, searchLocationIcon2, searchLocationText);
    }
    // Turns the numeric id into its package:type/name form so the message names the absent view,
    // e.g. "com.galvalio.imagesearch:id/photoList".
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown instead of returning null, which keeps the @NonNull return contract. Nothing was
    // actually dereferenced; the exception only reports the absent view.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
