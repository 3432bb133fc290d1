/*
 * Binds the history list row layout to typed fields. inflate inflates R.layout.history_list_item
 * and forwards the root to bind, which finds each required child and builds the instance through
 * the private constructor. Instances are created only by bind, so every field is set once and is
 * never null afterward.
 */
package com.galvalio.imagesearch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.galvalio.imagesearch.R;

@SuppressWarnings("CanBeFinal")
public final class HistoryListItemBinding implements ViewBinding {
  /**
   * The row's ConstraintLayout root, which getRoot exposes with that type.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView historyDelete;

  @NonNull
  public final ImageView historyMore;

  @NonNull
  public final ImageView historyRefresh;

  @NonNull
  public final TextView historyText;

  private HistoryListItemBinding(@NonNull ConstraintLayout rootView,
      @NonNull ImageView historyDelete, @NonNull ImageView historyMore,
      @NonNull ImageView historyRefresh, @NonNull TextView historyText) {
    this.rootView = rootView;
    this.historyDelete = historyDelete;
    this.historyMore = historyMore;
    this.historyRefresh = historyRefresh;
    this.historyText = historyText;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static HistoryListItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static HistoryListItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only; attaching is a separate step so bind receives the
    // row root, not the parent. attachToParent true with a null parent throws from addView.
    View root = inflater.inflate(R.layout.history_list_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static HistoryListItemBinding bind(@NonNull View rootView) {
    int id;
    // Checks run in field order, and the first absent view ends the block and is the only one
    // named in the exception; for example, a row missing both historyMore and historyText reports
    // historyMore.
    missingId: {
      id = R.id.historyDelete;
      ImageView historyDelete = rootView.findViewById(id);
      if (historyDelete == null) {
        break missingId;
      }

      id = R.id.historyMore;
      ImageView historyMore = rootView.findViewById(id);
      if (historyMore == null) {
        break missingId;
      }

      id = R.id.historyRefresh;
      ImageView historyRefresh = rootView.findViewById(id);
      if (historyRefresh == null) {
        break missingId;
      }

      id = R.id.historyText;
      TextView historyText = rootView.findViewById(id);
      if (historyText == null) {
        break missingId;
      }

      // The root is cast only after all four lookups succeed, so a root of another type throws
      // ClassCastException at this point.
      return new HistoryListItemBinding((ConstraintLayout) rootView, historyDelete, historyMore,
          historyRefresh, historyText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
