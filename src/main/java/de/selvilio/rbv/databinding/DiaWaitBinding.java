/*
 * Binds the dia_wait layout, whose only bound child is itself bound as a nested WaitDotsBinding.
 * bind finds that child by id and hands it to WaitDotsBinding.bind, so a successful result holds
 * both the FrameLayout root and the inner binding.
 */
package de.selvilio.rbv.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import de.selvilio.rbv.R;

public final class DiaWaitBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * A nested binding rather than a View, so callers reach the inner views through it.
   */
  @NonNull
  public final WaitDotsBinding diaWaitDots;

  private DiaWaitBinding(@NonNull FrameLayout rootView, @NonNull WaitDotsBinding diaWaitDots) {
    this.rootView = rootView;
    this.diaWaitDots = diaWaitDots;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DiaWaitBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DiaWaitBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dia_wait, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DiaWaitBinding bind(@NonNull View rootView) {
    // Set before the lookup so the error path below can name the id by its resource name.
    int id;
    missingId: {
      id = R.id.dia_wait_dots;
      View diaWaitDots = ViewBindings.findChildViewById(rootView, id);
      if (diaWaitDots == null) {
        break missingId;
      }
      // The inner bind needs a FrameLayout holding the three dot views. If one is missing, the
      // exception names that dot's id instead of dia_wait_dots.
      WaitDotsBinding binding_diaWaitDots = WaitDotsBinding.bind(diaWaitDots);

      // The cast throws ClassCastException if the dia_wait root is not a FrameLayout.
      return new DiaWaitBinding((FrameLayout) rootView, binding_diaWaitDots);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
