/*
 * Builds the radio filter panel, made of a search field, a favourites-only CheckBox and a sort
 * Spinner. The panel is tinted with the current user's LogoData colours and filled from the user's
 * RadioState. Each control change ends in applyFilter, which reads all three controls through
 * buildFilterParams and hands one FilterParams to RadioState.setFilter. Typing in the search field
 * is debounced through a Timer, whose task posts applyFilter back to the main thread.
 * onDestroyView releases searchTimer, rootView and the touch-mode listener.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.users.User;

import java.util.Timer;
import java.util.TimerTask;

public class RadioFilterFragment extends ActivityAwareFragment {

    // Controls
    private View emptyView;
    private EditText searchEdit;
    private CheckBox favoriteCheckBox;
    private Spinner sortingSpinner;

    /**
     * Holds the pending debounce. Each edit cancels the previous Timer and creates a new one, and
     * onDestroyView cancels the last.
     */
    private Timer searchTimer;

    private View rootView;
    private RadioState radioState;

    /**
     * Registered on the root view's tree observer in onCreateView and removed in onDestroyView.
     * emptyView is visible only in touch mode and gone otherwise. It is null after onDestroyView,
     * which the check allows for.
     */
    private ViewTreeObserver.OnTouchModeChangeListener touchModeListener = new ViewTreeObserver.OnTouchModeChangeListener() {
        @Override
        public void onTouchModeChanged(boolean isInTouchMode) {
            if (emptyView != null) {
                emptyView.setVisibility(isInTouchMode ? View.VISIBLE : View.GONE);
            }
        }
    };

    // ==========================================================================================
    // View Creation
    // ==========================================================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        User user = getLicenceActivity().getCurrentUser();
        // Without a current user there are no colours or radio state to show, so the base
        // fragment's view is returned and no field here is set.
        if (user == null) {
            return super.onCreateView(inflater, container, savedInstanceState);
        }
        LogoData logo = user.getLogoData();

        Drawable searchIcon = AppUtils.getDrawable(getLicenceActivity(), R.drawable.ic_search);
        Drawable searchIconActive = AppUtils.getDrawable(getLicenceActivity(), R.drawable.ic_search_active);
        Drawable clearIcon = AppUtils.getDrawable(getLicenceActivity(), R.drawable.ic_content_backspace);

        // getDrawable may return null, so each icon is tinted only when it is present. SRC_ATOP
        // recolours the icon's shape while keeping its transparency.
        if (searchIcon != null) {
            searchIcon.setColorFilter(logo.getTextColor(), PorterDuff.Mode.SRC_ATOP);
        }
        if (searchIconActive != null) {
            searchIconActive.setColorFilter(logo.getActiveColor(), PorterDuff.Mode.SRC_ATOP);
        }
        if (clearIcon != null) {
            clearIcon.setColorFilter(logo.getTextColor(), PorterDuff.Mode.SRC_ATOP);
        }

        rootView = inflater.inflate(R.layout.radio_filter_fragment, container, false);
        emptyView = rootView.findViewById(R.id.emptyView);
        searchEdit = (EditText) rootView.findViewById(R.id.searchEditText);
        favoriteCheckBox = (CheckBox) rootView.findViewById(R.id.favoriteCheckBox);
        sortingSpinner = (Spinner) rootView.findViewById(R.id.sortingSpinner);

        favoriteCheckBox.setTextColor(logo.getTextColor());
        searchEdit.setTextColor(logo.getTextColor());
        searchEdit.setHintTextColor(logo.getHintColor());
        sortingSpinner.getBackground().setColorFilter(logo.getTextColor(), PorterDuff.Mode.SRC_ATOP);
        sortingSpinner.setPopupBackgroundDrawable(new ColorDrawable(logo.getBackgroundColor()));

        radioState = user.getRadioState();
        SortAdapter sortAdapter = new SortAdapter(getLicenceActivity(), user);
        String searchText = radioState.getSearchText();
        boolean isFavorite = radioState.isFavoritesOnly();
        
        // The right-hand clear icon is shown only when there is text. onSearchTouch relies on it
        // being null otherwise.
        if (!TextUtils.isEmpty(searchText)) {
            searchEdit.setCompoundDrawablesWithIntrinsicBounds(searchIconActive, null, clearIcon, null);
        } else {
            searchEdit.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
            }
        // The restored text is set before the watcher is added, so it neither starts the debounce
        // timer nor re-applies the filter.
        searchEdit.setText(searchText);
        
        favoriteCheckBox.setChecked(isFavorite);
        applyCheckBoxTint(logo, favoriteCheckBox);
        
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strip any new lines.
                String edit = s.toString().replaceAll("\\n", "").replaceAll("\\r", "");
                // Setting the stripped text fires this watcher again with clean text, so returning
                // here leaves the icon update and the timer to that second pass. For example,
                // pasting a, a line break and b becomes ab, and only one timer is started for it.
                if (!edit.equals(s.toString())) {
                    searchEdit.setText(edit);
                    return;
    }

                if (s.length() > 0) {
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(searchIconActive, null, clearIcon, null);
                } else {
                    searchEdit.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
    }

                // Each keystroke cancels the pending Timer and schedules a new one 1000 ms out, so
                // applyFilter runs once, one second after the last edit. Timer tasks run on the
                // Timer's own thread, which is why the task posts to the view.
                if (searchTimer != null) {
                    searchTimer.cancel();
                }
                searchTimer = new Timer();
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // The filter reads the views, so it runs on the main thread.
                        searchEdit.post(RadioFilterFragment.this::applyFilter);
                    }
                }, 1 * 1000);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEdit.setOnTouchListener(this::onSearchTouch);
        searchEdit.setOnFocusChangeListener(this::onSearchFocusChanged);
        searchEdit.setOnEditorActionListener(this::onSearchEditorAction);
        // The LogoData captured here is passed on so the box can be re-tinted on each change.
        favoriteCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> RadioFilterFragment.this.onFavoriteChanged(logo, buttonView, isChecked));
        sortingSpinner.setAdapter(sortAdapter);
        sortingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                applyFilter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        sortingSpinner.setSelection(sortAdapter.getPosition(radioState.getSortOption()));

        rootView.getViewTreeObserver().addOnTouchModeChangeListener(touchModeListener);

        return rootView;
    }

    /**
     * Index 2 of getCompoundDrawables is the right-hand drawable, which is set only while there is
     * text. A press whose X lies within the icon's width of the view's right edge clears the
     * field and is consumed. Any other touch goes on to the EditText.
     */
    private boolean onSearchTouch(View view, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                Drawable clearIcon = ((EditText) view).getCompoundDrawables()[2];
                if (clearIcon == null) {
                    return false;
                }
                int iconWidth = clearIcon.getBounds().width();
                if (event.getX() >= (view.getWidth() - iconWidth)) {
                    // Clearing goes through the text watcher, which swaps the icons back and
                    // schedules the filter as for any edit.
                    searchEdit.setText("");
                    return true;
                }
        }
        return false;
    }
    /**
     * When the field loses focus, the soft keyboard is hidden, and from KitKat on
     * AppUtils.hideSystemUi is called as well. Gaining focus does nothing here.
     */
    private void onSearchFocusChanged(View view, boolean hasFocus) {
        InputMethodManager imm = (InputMethodManager) getLicenceActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!hasFocus) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            boolean isVersionAfterKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
            if (isVersionAfterKitKat) {
                AppUtils.hideSystemUi(getLicenceActivity());
            }
        }
    }
    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        // The search action only closes the keyboard; filtering still comes from the debounce
        // timer.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) getLicenceActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    /**
     * Filters first, then re-tints the box's left drawable: the active colour when checked, the
     * text colour when not.
     */
    private void onFavoriteChanged(LogoData logo, CompoundButton buttonView, boolean isChecked) {
        applyFilter();
        applyCheckBoxTint(logo, favoriteCheckBox);
    }


    // ==========================================================================================
    // View Destruction
    // ==========================================================================================

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancelling the timer drops a scheduled search that has not yet run, so it never reads
        // the released views.
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
        // rootView is null when onCreateView returned early without a user.
        if (rootView != null && rootView.getViewTreeObserver() != null) {
            rootView.getViewTreeObserver().removeOnTouchModeChangeListener(touchModeListener);
        }
        rootView = null;
        emptyView = null;
    }


    // ----------------------------- Apply Filter -----------------------------

    private void applyCheckBoxTint(LogoData logo, CheckBox checkBox) {
        int color = checkBox.isChecked() ? logo.getActiveColor() : logo.getTextColor();
        AppUtils.tintLeftDrawable(color, checkBox);
    }

    private void applyFilter() {
        radioState.setFilter(buildFilterParams());
    }

    /**
     * The search text is trimmed, so ' jazz ' and 'jazz' give the same filter. The selected item
     * is cast to SortOption, which the sort adapter has to supply.
     */
    private FilterParams buildFilterParams() {
        return new FilterParams(
                searchEdit.getText().toString().trim(),
                favoriteCheckBox.isChecked(),
                (SortOption) sortingSpinner.getSelectedItem()
        );
    }
}
