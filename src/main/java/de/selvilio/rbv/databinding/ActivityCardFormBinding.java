/*
 * Holds typed references to seven views of the activity_card_form layout, so callers skip repeated
 * id lookups. Both inflate overloads end in bind, and bind can also take a root that was inflated
 * elsewhere. bind finds each view by id below the root and builds the object only when all of them
 * are found. Otherwise it throws a NullPointerException naming the first id it could not find. The
 * root must be a RelativeLayout, and every field is final, so an instance stays tied to one view
 * tree.
 */
package de.selvilio.rbv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

import de.selvilio.rbv.R;

public final class ActivityCardFormBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final TextInputEditText cardFormBack;

  @NonNull
  public final TextInputLayout cardFormBackLayout;

  @NonNull
  public final TextInputEditText cardFormFront;

  @NonNull
  public final TextInputLayout cardFormFrontLayout;

  @NonNull
  public final ScrollView cardFormLayout;

  @NonNull
  public final TextInputEditText cardFormNotes;

  @NonNull
  public final TextInputLayout cardFormNotesLayout;

  /**
   * Private, so instances come only from bind, which passes each view only after its lookup
   * returned non-null.
   */
  private ActivityCardFormBinding(@NonNull RelativeLayout rootView,
      @NonNull TextInputEditText cardFormBack, @NonNull TextInputLayout cardFormBackLayout,
      @NonNull TextInputEditText cardFormFront, @NonNull TextInputLayout cardFormFrontLayout,
      @NonNull ScrollView cardFormLayout, @NonNull TextInputEditText cardFormNotes,
      @NonNull TextInputLayout cardFormNotesLayout) {
    this.rootView = rootView;
    this.cardFormBack = cardFormBack;
    this.cardFormBackLayout = cardFormBackLayout;
    this.cardFormFront = cardFormFront;
    this.cardFormFrontLayout = cardFormFrontLayout;
    this.cardFormLayout = cardFormLayout;
    this.cardFormNotes = cardFormNotes;
    this.cardFormNotesLayout = cardFormNotesLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCardFormBinding inflate(@NonNull LayoutInflater inflater) {
    // No parent is given, so the root gets no layout parameters from a container and stays
    // detached.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCardFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The inflater is always told not to attach, so parent only supplies layout parameters and the
    // attaching is done by hand below. A true flag with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_card_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCardFormBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view can be reported by its resource name.
    int id;
    missingId: {
      id = R.id.card_form_back;
      TextInputEditText cardFormBack = ViewBindings.findChildViewById(rootView, id);
      if (cardFormBack == null) {
        break missingId;
      }

      id = R.id.card_form_back_layout;
      TextInputLayout cardFormBackLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardFormBackLayout == null) {
        break missingId;
      }

      id = R.id.card_form_front;
      TextInputEditText cardFormFront = ViewBindings.findChildViewById(rootView, id);
      if (cardFormFront == null) {
        break missingId;
      }

      id = R.id.card_form_front_layout;
      TextInputLayout cardFormFrontLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardFormFrontLayout == null) {
        break missingId;
      }

      id = R.id.card_form_layout;
      ScrollView cardFormLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardFormLayout == null) {
        break missingId;
      }

      id = R.id.card_form_notes;
      TextInputEditText cardFormNotes = ViewBindings.findChildViewById(rootView, id);
      if (cardFormNotes == null) {
        break missingId;
      }

      id = R.id.card_form_notes_layout;
      TextInputLayout cardFormNotesLayout = ViewBindings.findChildViewById(rootView, id);
      if (cardFormNotesLayout == null) {
        break missingId;
      }

      // Reached only when all seven lookups succeeded. The cast throws ClassCastException if the
      // root is not a RelativeLayout.
      return new ActivityCardFormBinding((RelativeLayout) rootView, cardFormBack,
          cardFormBackLayout, cardFormFront, cardFormFrontLayout, cardFormLayout, cardFormNotes,
          cardFormNotesLayout);
    }
    // Reached only through a break, so id still holds the first id that was not found. For
    // example, if card_form_back is present but card_form_front is missing, the later lookups
    // never run and the message names card_form_front.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
