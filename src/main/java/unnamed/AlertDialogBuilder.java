/*
 * Builds a dialog whose whole look comes from one inflated layout, used as the custom view of an
 * AlertDialog. The constructor inflates the layout and creates the dialog at once, so every setter
 * changes live views rather than queued options, and works before or after show. A section shows
 * only after its setter makes it VISIBLE. A button shows only once it has been given text and a
 * listener. The focus target is stored until show, because it can only be applied once the window
 * exists.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.infomir.ministraphones.R;

/**
 * The app's dialog over an appcompat AlertDialog. Title, message, content and buttons live in the
 * layout dialog_alert_builder, so a button click does not close the dialog by itself: its
 * listener gets this builder and decides (dismiss, cancel, or stay open).
 */
public class AlertDialogBuilder {

    private final AlertDialog dialog;
    private final View root;
    private final TextView titleView;
    private final TextView messageView;
    private final ViewGroup contentView;
    private final Button positiveButton;
    private final Button negativeButton;
    /**
     * NO_ID is the default, meaning no focus request: View.findViewById returns null for NO_ID, so
     * show skips requestFocus.
     */
    private int focusedViewId = View.NO_ID;

    public AlertDialogBuilder(Context context) {
        // Inflated without a parent, so the layout root's own layout params are dropped and the
        // dialog window sizes it.
        root = LayoutInflater.from(context).inflate(R.layout.dialog_alert_builder, null, false);
        titleView = root.findViewById(R.id.dialogTitle);
        messageView = root.findViewById(R.id.dialogMessage);
        contentView = root.findViewById(R.id.dialogContent);
        positiveButton = root.findViewById(R.id.positiveButton);
        negativeButton = root.findViewById(R.id.negativeButton);
        // create() builds the dialog now without showing it, which lets the setters below reach it
        // and the dialog methods be called before show.
        dialog = new AlertDialog.Builder(context).setView(root).create();
    }

    public void setTitle(int titleId) {
        setTitle(root.getContext().getText(titleId));
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
    }

    public void setMessage(int messageId) {
        setMessage(root.getContext().getText(messageId));
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the layout as the dialog's content at once, so its views can be found before show.
     */
    public void setContentLayout(int layoutId) {
        // Clearing first means a second call, or a call after setView, replaces the content
        // instead of stacking it.
        contentView.removeAllViews();
        // attachToRoot true adds the inflated views straight into contentView with its layout
        // params, so findViewById can reach them at once.
        LayoutInflater.from(root.getContext()).inflate(layoutId, contentView, true);
        contentView.setVisibility(View.VISIBLE);
    }

    public void setView(View view) {
        contentView.removeAllViews();
        // The view must not already have a parent, or addView throws.
        contentView.addView(view);
        contentView.setVisibility(View.VISIBLE);
    }

    /**
     * The view with this id (in the content or a button) takes the focus when the dialog is shown.
     */
    public void setFocusedViewId(int viewId) {
        focusedViewId = viewId;
    }

    public View findViewById(int viewId) {
        return root.findViewById(viewId);
    }

    /**
     * Colours the dialog's background and its buttons' text.
     */
    public void applyColors(Context context, int backgroundColor, int highlightColor) {
        root.setBackgroundColor(backgroundColor);
        positiveButton.setTextColor(highlightColor);
        negativeButton.setTextColor(highlightColor);
    }

    public void setPositiveButton(int textId, OnButtonClickListener listener) {
        setButton(positiveButton, textId, listener);
    }

    public void setNegativeButton(int textId, OnButtonClickListener listener) {
        setButton(negativeButton, textId, listener);
    }

    private void setButton(Button button, int textId, OnButtonClickListener listener) {
        button.setText(textId);
        button.setVisibility(View.VISIBLE);
        // Each call replaces the earlier click listener, so setting the same button twice keeps
        // only the last listener.
        button.setOnClickListener(v -> listener.onClick(this));
    }

    public void setCancelable(boolean cancelable) {
        dialog.setCancelable(cancelable);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void show() {
        // Focus is requested after show because the views are only attached to the dialog window
        // then; an id that matches no view is ignored.
        dialog.show();
        View focused = root.findViewById(focusedViewId);
        if (focused != null) {
            focused.requestFocus();
        }
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Like dismiss, but the dialog's cancel listener runs first.
     */
    public void cancel() {
        dialog.cancel();
    }

    /**
     * Called from the button's click listener with the builder that owns the button, so the
     * listener can dismiss, cancel or leave the dialog open.
     */
    public interface OnButtonClickListener {
        void onClick(AlertDialogBuilder builder);
    }
}
