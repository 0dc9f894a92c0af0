/*
 * Gives typed access to eight views of the activity_collection_or_pack_form layout: a
 * LinearLayout, a ScrollView, an EmojiEditText and text inputs with their wrapping layouts. A
 * caller either inflates the layout through one of the inflate overloads, which hand the new root
 * to bind, or calls bind on a root that already exists. bind checks the ids in a fixed order and
 * only builds the object when every view is present. On the first missing id it stops and throws a
 * NullPointerException carrying that id's resource name. The root view must be a RelativeLayout,
 * and the final fields keep an instance bound to one tree.
 */
package de.selvilio.rbv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.vanniktech.emoji.EmojiEditText;

import de.selvilio.rbv.R;

public final class ActivityCollectionOrPackFormBinding implements ViewBinding {
  @NonNull
  private final RelativeLayout rootView;

  /**
   * Typed as LinearLayout, so the layout must declare this id on a LinearLayout or a subclass of
   * it.
   */
  @NonNull
  public final LinearLayout collectionOrPackColors;

  @NonNull
  public final TextInputEditText collectionOrPackDesc;

  @NonNull
  public final TextInputLayout collectionOrPackDescLayout;

  /**
   * Typed as the emoji library's EmojiEditText rather than a plain text input, so callers get that
   * class's own methods.
   */
  @NonNull
  public final EmojiEditText collectionOrPackEmoji;

  @NonNull
  public final TextInputLayout collectionOrPackEmojiLayout;

  @NonNull
  public final ScrollView collectionOrPackLayout;

  @NonNull
  public final TextInputEditText collectionOrPackName;

  @NonNull
  public final TextInputLayout collectionOrPackNameLayout;

  /**
   * Private; bind is the only caller and passes only views whose lookups returned non-null.
   */
  private ActivityCollectionOrPackFormBinding(@NonNull RelativeLayout rootView,
      @NonNull LinearLayout collectionOrPackColors,
      @NonNull TextInputEditText collectionOrPackDesc,
      @NonNull TextInputLayout collectionOrPackDescLayout,
      @NonNull EmojiEditText collectionOrPackEmoji,
      @NonNull TextInputLayout collectionOrPackEmojiLayout,
      @NonNull ScrollView collectionOrPackLayout,
      @NonNull TextInputEditText collectionOrPackName,
      @NonNull TextInputLayout collectionOrPackNameLayout) {
    this.rootView = rootView;
    this.collectionOrPackColors = collectionOrPackColors;
    this.collectionOrPackDesc = collectionOrPackDesc;
    this.collectionOrPackDescLayout = collectionOrPackDescLayout;
    this.collectionOrPackEmoji = collectionOrPackEmoji;
    this.collectionOrPackEmojiLayout = collectionOrPackEmojiLayout;
    this.collectionOrPackLayout = collectionOrPackLayout;
    this.collectionOrPackName = collectionOrPackName;
    this.collectionOrPackNameLayout = collectionOrPackNameLayout;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityCollectionOrPackFormBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityCollectionOrPackFormBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching, so parent is used only for layout parameters; the optional
    // attach follows. attachToParent must be false whenever parent is null, or addView fails.
    View root = inflater.inflate(R.layout.activity_collection_or_pack_form, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityCollectionOrPackFormBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view can be reported by its resource name.
    int id;
    // The labeled block lets any failed lookup jump straight to the error path without nesting
    // eight conditions.
    missingId: {
      id = R.id.collection_or_pack_colors;
      // findChildViewById is generic, so the result is cast to the declared type here. A view of
      // another type under this id throws ClassCastException rather than being reported as
      // missing.
      LinearLayout collectionOrPackColors = ViewBindings.findChildViewById(rootView, id);
      if (collectionOrPackColors == null) {
        break missingId;
      }

      id = R.id.collection_or_pack_desc;
      TextInputEditText collectionOrPackDesc = ViewBindings.findChildViewById(rootView, id);
      if (collectionOrPackDesc == null) {
        break missingId;
      }

      id = R.id.collection_or_pack_desc_layout;
      TextInputLayout collectionOrPackDescLayout = ViewBindings.findChildViewById(rootView, id);
      if (collectionOrPackDescLayout == null) {
        break missingId;
      }

      id = R.id.collection_or_pack_emoji;
      EmojiEditText collectionOrPackEmoji = ViewBindings.findChildViewById(rootView, id);
      if (collectionOrPackEmoji == null) {
        break missingId;
      }

      id = R.id.collection_or_pack_emoji_layout;
      TextInputLayout collectionOrPackEmojiLayout = ViewBindings.findChildViewById(rootView, id);
      if (collectionOrPackEmojiLayout == null) {
        break missingId;
      }

      id = R.id.collection_or_pack_layout;
      ScrollView collectionOrPackLayout = ViewBindings.findChildViewById(rootView, id);
      if (collectionOrPackLayout == null) {
        break missingId;
      }

      id = R.id.collection_or_pack_name;
      TextInputEditText collectionOrPackName = ViewBindings.findChildViewById(rootView, id);
      if (collectionOrPackName == null) {
        break missingId;
      }

      id = R.id.collection_or_pack_name_layout;
      TextInputLayout collectionOrPackNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (collectionOrPackNameLayout == null) {
        break missingId;
      }

      // Reached only after all eight lookups succeeded; the cast assumes the layout's root is a
      // RelativeLayout.
      return new ActivityCollectionOrPackFormBinding((RelativeLayout) rootView,
          collectionOrPackColors, collectionOrPackDesc, collectionOrPackDescLayout,
          collectionOrPackEmoji, collectionOrPackEmojiLayout, collectionOrPackLayout,
          collectionOrPackName, collectionOrPackNameLayout);
    }
    // id is the last value set before the break. If only collection_or_pack_emoji is missing, the
    // first three lookups pass, the fourth breaks, and the message names collection_or_pack_emoji.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
