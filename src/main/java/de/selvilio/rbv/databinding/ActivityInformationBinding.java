/*
 * Holds typed references to eight views of the activity_information layout, among them two
 * RelativeLayout containers, a Button, a RecyclerView and a TextView. The inflate overloads create
 * the view tree and pass its root to bind, which can also be called on its own. bind looks up each
 * id in order and builds the binding only if every view exists. Otherwise it throws a
 * NullPointerException naming the first absent id. Only references are stored: no listener,
 * adapter or text is set on any view here.
 */
package de.selvilio.rbv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.selvilio.rbv.R;

public final class ActivityInformationBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final ImageView informationBackgroundImage;

  @NonNull
  public final RelativeLayout informationContainer;

  /**
   * Declared as plain View, so any view type with this id passes the lookup.
   */
  @NonNull
  public final View informationDivider;

  @NonNull
  public final ImageView licensesBackgroundImage;

  @NonNull
  public final RelativeLayout licensesContainer;

  @NonNull
  public final Button onlineHelpButton;

  /**
   * Only the reference is bound; no adapter or layout manager is set on it in this class.
   */
  @NonNull
  public final RecyclerView recLicenses;

  @NonNull
  public final TextView titleLicenses;

  /**
   * Private, so bind is the only way to create an instance, and it never passes a null view.
   */
  private ActivityInformationBinding(@NonNull RelativeLayout rootView,
      @NonNull ImageView informationBackgroundImage,
      @NonNull RelativeLayout informationContainer, @NonNull View informationDivider,
      @NonNull ImageView licensesBackgroundImage, @NonNull RelativeLayout licensesContainer,
      @NonNull Button onlineHelpButton, @NonNull RecyclerView recLicenses,
      @NonNull TextView titleLicenses) {
    this.rootView = rootView;
    this.informationBackgroundImage = informationBackgroundImage;
    this.informationContainer = informationContainer;
    this.informationDivider = informationDivider;
    this.licensesBackgroundImage = licensesBackgroundImage;
    this.licensesContainer = licensesContainer;
    this.onlineHelpButton = onlineHelpButton;
    this.recLicenses = recLicenses;
    this.titleLicenses = titleLicenses;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityInformationBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityInformationBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Always inflated detached; parent only shapes the layout parameters. A true attachToParent
    // with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_information, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityInformationBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view can be reported by its resource name.
    int id;
    // Lookups run in field order and stop at the first failure, so only one missing id is ever
    // reported.
    missingId: {
      id = R.id.information_background_image;
      ImageView informationBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (informationBackgroundImage == null) {
        break missingId;
      }

      id = R.id.information_container;
      RelativeLayout informationContainer = ViewBindings.findChildViewById(rootView, id);
      if (informationContainer == null) {
        break missingId;
      }

      id = R.id.information_divider;
      View informationDivider = ViewBindings.findChildViewById(rootView, id);
      if (informationDivider == null) {
        break missingId;
      }

      id = R.id.licenses_background_image;
      ImageView licensesBackgroundImage = ViewBindings.findChildViewById(rootView, id);
      if (licensesBackgroundImage == null) {
        break missingId;
      }

      id = R.id.licenses_container;
      RelativeLayout licensesContainer = ViewBindings.findChildViewById(rootView, id);
      if (licensesContainer == null) {
        break missingId;
      }

      id = R.id.online_help_button;
      // The assignment casts to Button; a view of a different type under this id throws
      // ClassCastException instead of the missing-view error.
      Button onlineHelpButton = ViewBindings.findChildViewById(rootView, id);
      if (onlineHelpButton == null) {
        break missingId;
      }

      id = R.id.rec_licenses;
      RecyclerView recLicenses = ViewBindings.findChildViewById(rootView, id);
      if (recLicenses == null) {
        break missingId;
      }

      id = R.id.title_licenses;
      TextView titleLicenses = ViewBindings.findChildViewById(rootView, id);
      if (titleLicenses == null) {
        break missingId;
      }

      // Reached only when all eight lookups returned a view; the root must be a RelativeLayout or
      // the cast throws.
      return new ActivityInformationBinding((RelativeLayout) rootView, informationBackgroundImage,
          informationContainer, informationDivider, licensesBackgroundImage, licensesContainer,
          onlineHelpButton, recLicenses, titleLicenses);
    }
    // Entered only by a break. If only rec_licenses is absent, the first six lookups succeed and
    // the message names rec_licenses.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
