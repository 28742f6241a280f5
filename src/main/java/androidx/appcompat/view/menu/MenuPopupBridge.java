/*
 * Wraps one menu popup, chosen by the constructor used, and passes every call on to it unchanged,
 * so code outside this package can set it up, show it, dismiss it and ask whether it is showing.
 * The bridge holds no state of its own beyond the popup reference. A setting therefore lives only
 * in the wrapped popup, and a call made after show reaches the live popup at once.
 */
package androidx.appcompat.view.menu;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.PopupWindow;

/**
 * Public door to appcompat's package-private menu popups: a cascading popup (built without a menu,
 * which comes with addMenu) or a standard one (built for its menu), and the members the app's
 * MenuPopupHelper calls on them.
 */
public class MenuPopupBridge {

    /**
     * Final and set by exactly one of the two constructors. Each bridge forwards to the same popup
     * for its whole life, and there is no way to switch between the cascading and the standard
     * form after construction.
     */
    private final MenuPopup popup;

    /**
     * A CascadingMenuPopup.
     */
    public MenuPopupBridge(Context context, View anchor, int popupStyleAttr, int popupStyleRes, boolean overflowOnly) {
        popup = new CascadingMenuPopup(context, anchor, popupStyleAttr, popupStyleRes, overflowOnly);
    }

    /**
     * A StandardMenuPopup.
     */
    public MenuPopupBridge(Context context, MenuBuilder menu, View anchor, int popupStyleAttr, int popupStyleRes, boolean overflowOnly) {
        popup = new StandardMenuPopup(context, menu, anchor, popupStyleAttr, popupStyleRes, overflowOnly);
    }

    public void addMenu(MenuBuilder menu) {
        popup.addMenu(menu);
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        popup.setOnDismissListener(listener);
    }

    public void setAnchorView(View anchor) {
        popup.setAnchorView(anchor);
    }

    public void setCallback(MenuPresenter.Callback callback) {
        popup.setCallback(callback);
    }

    public void setForceShowIcon(boolean forceShowIcon) {
        popup.setForceShowIcon(forceShowIcon);
    }

    public void setGravity(int gravity) {
        popup.setGravity(gravity);
    }

    public void setHorizontalOffset(int x) {
        popup.setHorizontalOffset(x);
    }

    public void setVerticalOffset(int y) {
        popup.setVerticalOffset(y);
    }

    public void setEpicenterBounds(Rect bounds) {
        popup.setEpicenterBounds(bounds);
    }

    public void setShowTitle(boolean showTitle) {
        popup.setShowTitle(showTitle);
    }

    /**
     * Nothing is cached here. Gravity, offsets, epicenter, anchor and the other values set above
     * already sit in the popup when this forwarded call runs.
     */
    public void show() {
        popup.show();
    }

    public void dismiss() {
        popup.dismiss();
    }

    public boolean isShowing() {
        return popup.isShowing();
    }
}
