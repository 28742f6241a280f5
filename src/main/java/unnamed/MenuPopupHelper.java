package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.appcompat.R;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupBridge;
import androidx.appcompat.view.menu.MenuPresenter;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;

/**
 * Creates its popup lazily and drops it on dismiss. Anchor, gravity and style are read only when a
 * popup is created, so changing them while one exists has no effect until the next show after a
 * dismiss.
 */
public class MenuPopupHelper {

  private MenuPopupBridge popup;

  private final Context context;

  private final MenuBuilder menu;

  private final boolean forceOverflow;

  private final int defStyleAttr;

  private final int defStyleRes;

  private View anchorView;

  private PopupWindow.OnDismissListener dismissListener;

  private boolean forceShowIcon;

  private MenuPresenter.Callback presenterCallback;

  private int gravity = Gravity.START;

  public MenuPopupHelper(Context context, MenuBuilder menu, View anchorView, boolean overflowOnly, int popupStyleAttr) {
    // The style resource defaults to 0.
    this(context, menu, anchorView, overflowOnly, popupStyleAttr, 0);
  }

  public MenuPopupHelper(
      Context context,
      MenuBuilder menu,
      View anchorView,
      boolean overflowOnly,
      int popupStyleAttr,
      int popupStyleRes) {
    this.context = context;
    this.menu = menu;
    this.anchorView = anchorView;
    this.forceOverflow = overflowOnly;
    this.defStyleAttr = popupStyleAttr;
    this.defStyleRes = popupStyleRes;
  }

  /**
   * Sets a listener that is notified when the popup is dismissed.
   */
  public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
    dismissListener = listener;
  }

  /**
   * Setter for the anchor view.
   */
  public void setAnchorView(View anchor) {
    anchorView = anchor;
  }

  /**
   * Stores the icon flag and passes it to the popup if one exists.
   */
  public void setForceShowIcon(boolean forceShowIcon) {
    this.forceShowIcon = forceShowIcon;
    // An existing popup receives the flag at once. Otherwise it is applied at creation.
    if (popup != null) {
      popup.setForceShowIcon(forceShowIcon);
    }
  }

  public void setGravity(int gravity) {
    // Takes effect only for a popup created after this call.
    this.gravity = gravity;
  }

  /**
   * Shows the popup, throwing if there is no anchor view.
   */
  public void showOrThrow() {
    // It throws only when nothing is showing and the anchor is null.
    if (!show()) {
      throw new IllegalStateException("MenuPopupHelper cannot be used without an anchor");
    }
  }

  public MenuPopupBridge getPopup() {
    if (popup == null) {
      popup = createPopup();
    }
    return popup;
  }

  public boolean show() {
    // If the popup is already showing, it is left where it is, and the call still reports success.
    if (isShowing()) {
      return true;
    }

    if (anchorView == null) {
      return false;
    }

    showPopup(0, 0, false, false);
    return true;
  }

  public boolean showAt(int x, int y) {
    if (isShowing()) {
      return true;
    }

    if (anchorView == null) {
      return false;
    }

    showPopup(x, y, true, true);
    return true;
  }

  /**
   * Creates the popup and assigns all of its parameters, but does not show it.
   */
  private MenuPopupBridge createPopup() {
    final Display display =
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    final Point displaySize = new Point();
    // Before API 17, getSize is the only option and may exclude system decorations.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      display.getRealSize(displaySize);
    } else {
      display.getSize(displaySize);
    }
    // Taking the smaller side keeps the choice between cascading and standard popups independent
    // of orientation.
    final int smallestWidth = Math.min(displaySize.x, displaySize.y);
    final boolean isXLargeScreen = smallestWidth >=
        context.getResources().getDimensionPixelSize(R.dimen.abc_cascading_menus_min_smallest_width);

    MenuPopupBridge popup = isXLargeScreen ? new MenuPopupBridge(context, anchorView, defStyleAttr,
        defStyleRes, forceOverflow)
        : new MenuPopupBridge(
            context, menu, anchorView, defStyleAttr,
            defStyleRes, forceOverflow
        );
    // Every setting stored so far is copied into the new popup here.
    popup.addMenu(menu);
    popup.setOnDismissListener(internalDismissListener);
    popup.setAnchorView(anchorView);
    popup.setCallback(presenterCallback);
    popup.setForceShowIcon(forceShowIcon);
    popup.setGravity(gravity);

    return popup;
  }

  /**
   * Displays the popup, optionally at the given coordinates.
   */
  private void showPopup(
      int x,
      int y,
      boolean useOffsets,
      boolean showTitle
  ) {
    final MenuPopupBridge popup = getPopup();
    popup.setShowTitle(showTitle);

    if (useOffsets) {
      // Shift left by the anchor's width when the resolved gravity is right
      final int edgeGravityHorizontal = GravityCompat.getAbsoluteGravity(gravity, ViewCompat.getLayoutDirection(anchorView))
          & Gravity.HORIZONTAL_GRAVITY_MASK;
      if (edgeGravityHorizontal == Gravity.RIGHT) {
        x -= anchorView.getWidth();
      }

      popup.setHorizontalOffset(x);
      popup.setVerticalOffset(y);

      // Half of a 48dp square in pixels. At density 2.0 this is 48*2/2 = 48, so the bounds are
      // 96x96 px centred on the shifted point.
      final int halfSize = (int)
          (48.0f * context.getResources().getDisplayMetrics().density / 2.0f);

      final Rect anchorBounds = new Rect();
      anchorBounds.left = x - halfSize;
      anchorBounds.right = x + halfSize;
      anchorBounds.top = y - halfSize;
      anchorBounds.bottom = y + halfSize;
      popup.setEpicenterBounds(anchorBounds);
    }
    popup.show();
  }

  /**
   * Dismisses the popup if it is currently showing.
   */
  public void dismiss() {
    if (isShowing()) {
      popup.dismiss();
    }
  }

  /**
   * Default callback called when the popup window is dismissed.
   */
  protected void onPopupDismissed() {
    // Clearing the reference makes the next show build a fresh popup from the current settings.
    popup = null;

    if (dismissListener != null) {
      dismissListener.onDismiss();
    }
  }

  /**
   * Whether the popup is currently showing.
   */
  public boolean isShowing() {
    // False when no popup exists yet or it has been dismissed.
    return popup != null && popup.isShowing();
  }

  /**
   * The popup always reports dismissal here first, so the helper resets its state before the
   * caller's listener runs.
   */
  private final PopupWindow.OnDismissListener internalDismissListener =
      new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
          onPopupDismissed();
        }
      };

  /**
   * Sets the presenter callback.
   *
   * @param cb the presenter callback to set
   */
  public void setCallback(MenuPresenter.Callback cb) {
    presenterCallback = cb;
    // An existing popup is updated as well. Otherwise the callback is applied at creation.
    if (popup != null) {
      popup.setCallback(cb);
    }
  }
}
