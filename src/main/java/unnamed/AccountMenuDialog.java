/*
 * Shows a bottom-sheet menu for one user entry. The portal key given to newInstance is stored in
 * the fragment arguments and shown in the URL text. Taps on the edit and delete rows go to the
 * UserOptionsListener that the host sets. The listener is dropped in onDestroyView, so the host
 * must set it again after the view is recreated or taps are ignored. The sheet is forced fully
 * expanded each time the dialog is shown.
 */
package unnamed;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.infomir.ministraphones.R;

public class AccountMenuDialog extends BottomSheetDialogFragment {

    private UserOptionsListener listener;

    public void setListener(UserOptionsListener listener) {
        this.listener = listener;
    }

    /**
     * The key goes into the arguments bundle instead of a field, so it survives when the framework
     * recreates the fragment. onViewCreated reads it back under the same key.
     */
    public static AccountMenuDialog newInstance(String portalKey) {
        Bundle args = new Bundle();
        args.putString("USER_PORTAL_KEY", portalKey);
        AccountMenuDialog fragment = new AccountMenuDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_botton_user_options, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView urlTextView = view.findViewById(R.id.user_url_text_view);
        // A null or empty key leaves the text view with whatever text the layout gives it.
        String portalKey = getArguments().getString("USER_PORTAL_KEY");
        if (!TextUtils.isEmpty(portalKey)) {
            urlTextView.setText(portalKey);
        }

        view.findViewById(R.id.user_edit_text_view)
                .setOnClickListener(this::onEditClick);

        view.findViewById(R.id.user_delete_text_view)
                .setOnClickListener(this::onDeleteClick);
    }

    private void onEditClick(View view) {
        // The listener is null before setListener is called and after onDestroyView; the tap is
        // then ignored.
        if (listener != null)
            listener.onEdit();
    }

    private void onDeleteClick(View view) {
        if (listener != null)
            listener.onDelete();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        listener = null;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The show listener runs once the window is on screen, when the sheet view exists. Without
        // it the sheet opens in the behavior's default state instead of fully expanded.
        dialog.setOnShowListener(AccountMenuDialog::expandSheet);
        return dialog;
    }

    private static void expandSheet(DialogInterface dialog) {
        BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialog;
        // design_bottom_sheet is the id of the sheet container inside the Material dialog. If it
        // is not found, the state is left unchanged.
        View bottomSheet = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);
        if (bottomSheet != null)
            BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    interface UserOptionsListener {
        void onEdit();

        void onDelete();
    }
}
