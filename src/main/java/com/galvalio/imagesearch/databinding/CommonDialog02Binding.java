/*
 * View binding for the common dialog layout, with typed references to the card, its image, texts,
 * buttons and the space around it. inflate inflates detached, attaches only when asked, then calls
 * bind. bind looks up all seven views in a fixed order, leaves the block on the first missing one
 * and throws with that view's resource name, so a binding is never built with a null field. The
 * root is cast to FrameLayout only once every lookup has passed.
 */
package com.galvalio.imagesearch.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;

import com.galvalio.imagesearch.R;

/**
 * Binds common_dialog_02: a full-size outer space behind a card holding the image, title, content,
 * call-to-action and close button. The root must be a FrameLayout.
 */
@SuppressWarnings("CanBeFinal")
public final class CommonDialog02Binding implements ViewBinding {
  /**
   * The layout root returned by getRoot; it also holds the outer space view.
   */
  @NonNull
  private final FrameLayout rootView;

  /**
   * The card over the outer space; DialogTemplate13 gives it an empty click listener so taps on it
   * do not reach the space behind.
   */
  @NonNull
  public final CardView cardView;

  /**
   * The close cross, which DialogTemplate13 shows or hides and wires to its cancel listener.
   */
  @NonNull
  public final ImageView closeBtn;

  /**
   * Body text; DialogTemplate13 hides it when the description is empty.
   */
  @NonNull
  public final TextView content;

  /**
   * The call-to-action button, hidden by DialogTemplate13 when it has no label.
   */
  @NonNull
  public final Button ctaBtn;

  /**
   * Typed as plain View, so a view of any class under this ID satisfies the lookup.
   */
  @NonNull
  public final View dialog02OuterSpace;

  /**
   * Shows the dialog's picture from a URL, bytes or a resource, or is hidden when there is none.
   */
  @NonNull
  public final ImageView imageView;

  /**
   * Heading text, hidden when no title is set.
   */
  @NonNull
  public final TextView title;

  private CommonDialog02Binding(@NonNull FrameLayout rootView, @NonNull CardView cardView,
      @NonNull ImageView closeBtn, @NonNull TextView content, @NonNull Button ctaBtn,
      @NonNull View dialog02OuterSpace, @NonNull ImageView imageView, @NonNull TextView title) {
    this.rootView = rootView;
    this.cardView = cardView;
    this.closeBtn = closeBtn;
    this.content = content;
    this.ctaBtn = ctaBtn;
    this.dialog02OuterSpace = dialog02OuterSpace;
    this.imageView = imageView;
    this.title = title;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static CommonDialog02Binding inflate(@NonNull LayoutInflater inflater) {
    // No parent: default layout params, not attached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static CommonDialog02Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The parent supplies layout params only, so the returned view is the layout root.
    View root = inflater.inflate(R.layout.common_dialog_02, parent, false);
    // parent must be non-null when this flag is true.
    if (attachToParent) {
      // Added after inflation, so the parent gets the root itself.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CommonDialog02Binding bind(@NonNull View rootView) {
    int id;
    // Lookups run in field order. The first null one breaks out with id set to that view's ID.
    missingId: {
      id = R.id.cardView;
      // Example of the order: if both closeBtn and title were missing, the error names cardView's
      // successor closeBtn, since cardView is found and closeBtn is checked before title.
      CardView cardView = rootView.findViewById(id);
      if (cardView == null) {
        break missingId;
      }

      id = R.id.closeBtn;
      ImageView closeBtn = rootView.findViewById(id);
      if (closeBtn == null) {
        break missingId;
      }

      id = R.id.content;
      TextView content = rootView.findViewById(id);
      if (content == null) {
        break missingId;
      }

      id = R.id.ctaBtn;
      // Typed as Button, so a view under ctaBtn that is not a Button would fail the assignment
      // with ClassCastException, not the null check.
      Button ctaBtn = rootView.findViewById(id);
      if (ctaBtn == null) {
        break missingId;
      }

      id = R.id.dialog02OuterSpace;
      // Only a null result fails here. The type is not narrowed, unlike the other lookups.
      View dialog02OuterSpace = rootView.findViewById(id);
      if (dialog02OuterSpace == null) {
        break missingId;
      }

      id = R.id.imageView;
      ImageView imageView = rootView.findViewById(id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.title;
      // Last lookup; after this every field is non-null.
      TextView title = rootView.findViewById(id);
      if (title == null) {
        break missingId;
      }

      // Throws ClassCastException if the layout root is not a FrameLayout.
      return new CommonDialog02Binding((FrameLayout) rootView, cardView, closeBtn, content, ctaBtn,
          dialog02OuterSpace, imageView, title);
    }
    // The missing view is reported by resource name rather than by its numeric ID.
    String missingId = rootView.getResources().getResourceName(id);
    // The message carries the resource name, which identifies the view without decoding a numeric
    // ID.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
