/*
 * Holds references to three plain views of the wait_dots layout below a FrameLayout root. It can
 * be inflated through the inflate overloads or bound to an existing tree through bind, and
 * DiaWaitBinding.bind calls bind on its nested child. bind looks up the three ids in a fixed order
 * and throws a NullPointerException naming the first one it cannot find. It only stores the
 * references; nothing here changes the views.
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

public final class WaitDotsBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  /**
   * Plain View, so the lookup accepts any view type under this id, and no cast can fail.
   */
  @NonNull
  public final View waitDotBlue;

  @NonNull
  public final View waitDotRed;

  @NonNull
  public final View waitDotYellow;

  /**
   * Private; bind passes the three views only after each lookup returned non-null.
   */
  private WaitDotsBinding(@NonNull FrameLayout rootView, @NonNull View waitDotBlue,
      @NonNull View waitDotRed, @NonNull View waitDotYellow) {
    this.rootView = rootView;
    this.waitDotBlue = waitDotBlue;
    this.waitDotRed = waitDotRed;
    this.waitDotYellow = waitDotYellow;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static WaitDotsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static WaitDotsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated detached, with parent used only for layout parameters. A true attachToParent with a
    // null parent fails at addView.
    View root = inflater.inflate(R.layout.wait_dots, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static WaitDotsBinding bind(@NonNull View rootView) {
    // Each lookup sets id first, so a missing view can be reported by its resource name.
    int id;
    missingId: {
      id = R.id.wait_dot_blue;
      View waitDotBlue = ViewBindings.findChildViewById(rootView, id);
      if (waitDotBlue == null) {
        break missingId;
      }

      id = R.id.wait_dot_red;
      View waitDotRed = ViewBindings.findChildViewById(rootView, id);
      if (waitDotRed == null) {
        break missingId;
      }

      id = R.id.wait_dot_yellow;
      View waitDotYellow = ViewBindings.findChildViewById(rootView, id);
      if (waitDotYellow == null) {
        break missingId;
      }

      // Reached only when all three dots were found; the root must be a FrameLayout, as the cast
      // requires.
      return new WaitDotsBinding((FrameLayout) rootView, waitDotBlue, waitDotRed, waitDotYellow);
    }
    // Entered by a break, with id holding the failed lookup. For example, if only wait_dot_yellow
    // is missing, the message names wait_dot_yellow.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
