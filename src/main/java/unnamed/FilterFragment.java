/*
 * Builds a filter panel with a search field, a favourite checkbox, a category spinner and a sort
 * spinner. The panel restores its state from the current user's FilterViewModel and writes each
 * user change back to it, tinting icons and text with colours from the user's LogoData. Choosing a
 * protected category first passes through a parent-password dialog whose subscription is held in a
 * shared CompositeSubscription; if that dialog is dismissed, the spinner goes back to the view
 * model's current category. A touch-mode listener shows the empty view only in touch mode.
 * onDestroyView detaches that listener, releases the category adapter and clears pending
 * subscriptions.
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

import rx.subscriptions.CompositeSubscription;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.users.User;

public class FilterFragment extends ActivityAwareFragment {

    /**
     * Kept as a field so that selectCategory can look up positions and onDestroyView can release
     * it.
     */
    private CategoriesAdapter adapter;
    private View filterView;
    private View emptyView;
    /**
     * Created once with the fragment and emptied with clear in onDestroyView, so the same instance
     * keeps accepting subscriptions when the view is created again.
     */
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Registered on the filter view's tree observer; the null check covers a call arriving after
     * onDestroyView has set emptyView to null.
     */
    private ViewTreeObserver.OnTouchModeChangeListener touchModeListener = new ViewTreeObserver.OnTouchModeChangeListener() {
        @Override
        public void onTouchModeChanged(boolean isInTouchMode) {
            if (emptyView != null) {
                if (isInTouchMode) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final User user = getLicenceActivity().getCurrentUser();

        if (user == null) {
            // With no user, the base class view is returned and no setup runs, so filterView and
            // adapter stay null and the null checks in onDestroyView skip them.
            return super.onCreateView(inflater, container, savedInstanceState);
        }

        final LogoData logoData = user.getLogoData();
        final Drawable searchIcon = AppUtils.getDrawable(getLicenceActivity(), R.drawable.ic_search);
        final Drawable searchActiveIcon = AppUtils.getDrawable(getLicenceActivity(), R.drawable.ic_search_active);
        final Drawable clearIcon = AppUtils.getDrawable(getLicenceActivity(), R.drawable.ic_content_backspace);

        // Each icon is tinted only if it could be loaded; SRC_ATOP keeps the icon's shape from its
        // alpha and replaces its colour.
        if (searchIcon != null) {
            searchIcon.setColorFilter(logoData.getTextColor(), PorterDuff.Mode.SRC_ATOP);
        }
        if (searchActiveIcon != null) {
            searchActiveIcon.setColorFilter(logoData.getActiveColor(), PorterDuff.Mode.SRC_ATOP);
        }
        if (clearIcon != null) {
            clearIcon.setColorFilter(logoData.getTextColor(), PorterDuff.Mode.SRC_ATOP);
        }

        filterView = inflater.inflate(R.layout.fragment_tv_filter, container, false);

        final CheckBox favoriteCheckBox = (CheckBox) filterView.findViewById(R.id.favoriteCheckBox);
        final EditText searchField = (EditText) filterView.findViewById(R.id.searchField);
        final Spinner categorySpinner = (Spinner) filterView.findViewById(R.id.categoriesSpinner);
        final Spinner sortSpinner = (Spinner) filterView.findViewById(R.id.sortSpinner);

        emptyView = filterView.findViewById(R.id.emptyView);

        final FilterViewModel filterViewModel = user.getFilterViewModel();

        adapter = new CategoriesAdapter(getLicenceActivity(), categorySpinner, sortSpinner, favoriteCheckBox, user);
        final SortAdapter sortAdapter = new SortAdapter(getLicenceActivity(), user);
        final String searchText = filterViewModel.getSearchText();
        final boolean isFavorite = filterViewModel.isFavorite();
        final Category category = filterViewModel.getCategoryState().getValue();
        final SortOption sort = filterViewModel.getSortState().getValue();

        // The clear icon is placed as the right drawable only when there is text, and
        // onSearchTouch clears only when a right drawable exists, so an empty field has no clear
        // area.
        if (!TextUtils.isEmpty(searchText)) {
            searchField.setCompoundDrawablesWithIntrinsicBounds(searchActiveIcon, null, clearIcon, null);
        } else {
            searchField.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
        }
        // Text and checkbox are restored before their listeners are attached below, so restoring
        // does not write back to the view model.
        searchField.setText(searchText);
        favoriteCheckBox.setChecked(isFavorite);
        favoriteCheckBox.setTextColor(logoData.getTextColor());
        searchField.setTextColor(logoData.getTextColor());
        searchField.setHintTextColor(logoData.getHintColor());

        applyCheckBoxTint(logoData, favoriteCheckBox);
        sortSpinner.getBackground().setColorFilter(logoData.getTextColor(), PorterDuff.Mode.SRC_ATOP);
        categorySpinner.setPopupBackgroundDrawable(new ColorDrawable(logoData.getBackgroundColor()));
        sortSpinner.setPopupBackgroundDrawable(new ColorDrawable(logoData.getBackgroundColor()));

        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Newlines are stripped. If any were present, setText runs this callback again
                // with the cleaned text, which then takes the else branch, so the view model never
                // receives a newline; for example, "ab\ncd" is rewritten to "abcd" and only "abcd"
                // is stored.
                final String formatted = charSequence.toString().replaceAll("\n", "");

                if (!formatted.equals(charSequence.toString())) {
                    searchField.setText(formatted);
                } else {
                    // Switches icons on each edit using the same rule as the initial setup above.
                    if (charSequence.length() > 0) {
                        searchField.setCompoundDrawablesWithIntrinsicBounds(searchActiveIcon, null, clearIcon, null);
                    } else {
                        searchField.setCompoundDrawablesWithIntrinsicBounds(searchIcon, null, null, null);
                    }
                    filterViewModel.setSearchText(charSequence.toString());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        searchField.setOnTouchListener((view, motionEvent) -> {
            return onSearchTouch(searchField, view, motionEvent);
        });

        searchField.setOnFocusChangeListener((view, hasFocus) -> onSearchFocusChanged(searchField, view, hasFocus));

        searchField.setOnEditorActionListener((view, actionId, keyEvent) -> onSearchEditorAction(view, actionId, keyEvent));

        // Each toggle stores the new value and retints the checkbox to match it.
        favoriteCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> onFavoriteCheckedChanged(filterViewModel, logoData, favoriteCheckBox, buttonView, isChecked));

        categorySpinner.setAdapter(adapter);
        // Restores the saved category before the listener is attached; a category not found in the
        // adapter leaves the spinner on its default.
        selectCategory(category, categorySpinner);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                final Category category = adapter.getItem(position);

                // For a protected category the view model is left unchanged until the password is
                // accepted. On dismissal, selectCategory puts the spinner back on the view model's
                // category, so the spinner and the view model agree again.
                if (category.isProtected()) {
                    AppUtils.showParentPasswordDialog(getActivity(), user, subscriptions, new AppUtils.PasswordCallback() {
                        @Override
                        public void onPasswordAccepted() {

                            filterViewModel.setCategory(category);
                        }

                        @Override
                        public void onPasswordDismissed() {

                            selectCategory(filterViewModel.getCategoryState().getValue(), categorySpinner);
                        }
                    });
                } else {
                    filterViewModel.setCategory(category);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        sortSpinner.setAdapter(sortAdapter);
        // Attached before the restore loop below; each selection is written straight to the view
        // model.
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                final SortOption option = sortAdapter.getItem(position);

                filterViewModel.setSort(option);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) { }
        });

        // Restores the saved sort by matching with equalsNullSafe. If nothing matches, the spinner keeps
        // its default.
        for (int i = 0; i < sortAdapter.getCount(); i++) {
            final SortOption option = sortAdapter.getItem(i);

            if (AppUtils.equalsNullSafe(option, sort)) {
                sortSpinner.setSelection(i);
                break;
            }
        }

        filterView.getViewTreeObserver().addOnTouchModeChangeListener(touchModeListener);

        return filterView;
    }

    /**
     * Index 2 of getCompoundDrawables is the right drawable. Returns true, consuming the touch,
     * only when it clears the field. For example, with a field 500 wide and an icon 48 wide, a
     * touch at x ≥ 452 within it clears.
     */
    private static boolean onSearchTouch(final EditText searchField, final View view, final MotionEvent motionEvent) {
        final int action = motionEvent.getActionMasked();

        // Only ACTION_DOWN can clear the field; every other action returns false and reaches the
        // EditText's normal handling.
        if (action == MotionEvent.ACTION_DOWN) {
            final Drawable drawable = ((EditText) view).getCompoundDrawables()[2]; // left, top, right, bottom

            if (drawable == null) {
                return false;
            }
            final int width = drawable.getBounds().width();
            final float x = motionEvent.getX();

            // The hit zone is the rightmost strip of the view, as wide as the icon's bounds and
            // measured from the view's right edge.
            if (x >= (view.getWidth() - width)) {
                // Setting empty text triggers the TextWatcher, which swaps back to the plain
                // search icon and writes the empty text to the view model.
                searchField.setText("");
                return true;
            }
        }

        return false;
    }

    private void onSearchFocusChanged(final EditText searchField, final View view, final boolean hasFocus) {
        final InputMethodManager imm = (InputMethodManager) getLicenceActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

        // Losing focus hides the keyboard and, from KitKat on, hides the system UI again; gaining
        // focus asks for the keyboard with SHOW_IMPLICIT.
        if (!hasFocus) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                AppUtils.hideSystemUi(getLicenceActivity());
            }
        } else {
            imm.showSoftInput(searchField, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    private boolean onSearchEditorAction(final TextView v, final int actionId, final KeyEvent event) {
        // The search action only hides the keyboard and consumes the event by returning true;
        // filtering already happens on each text change. Other actions return false for default
        // handling.
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            final InputMethodManager imm = (InputMethodManager) getLicenceActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }

        return false;
    }

    private void onFavoriteCheckedChanged(final FilterViewModel filterViewModel, LogoData logoData, final CheckBox favoriteCheckBox, final CompoundButton button, final boolean isChecked) {
        // The tint is read from the checkbox's current checked state, not from isChecked, so both
        // calls see the same value.
        filterViewModel.setFavorite(isChecked);
        applyCheckBoxTint(logoData, favoriteCheckBox);
    }

    public void selectCategory(final Category category, final Spinner spinner) {
        // A position below zero means the category is not in the adapter, and the spinner is then
        // left as it is.
        final int pos = adapter.getPosition(category);

        if (pos > -1) {
            spinner.setSelection(pos);
        }
    }

    @Override
    public void onDestroyView() {

        // The listener is removed while filterView is still set, since the reference is needed to
        // reach the tree observer and is set to null below.
        if (filterView != null) {
            filterView.getViewTreeObserver().removeOnTouchModeChangeListener(touchModeListener);
        }
        super.onDestroyView();

        if (adapter != null) {
            adapter.release();
        }

        // With these references gone, any later touch-mode callback does nothing.
        emptyView = null;
        filterView = null;

        // clear unsubscribes pending password-dialog requests but, unlike unsubscribe, leaves the
        // composite usable for the next view.
        subscriptions.clear();
    }

    private void applyCheckBoxTint(LogoData logoData, CheckBox favoriteCheckBox) {
        // Used at setup and on every toggle: the active colour when checked, the text colour
        // otherwise.
        boolean isFavoriteFilterChecked = favoriteCheckBox.isChecked();

        if (isFavoriteFilterChecked) {
            AppUtils.tintLeftDrawable(logoData.getActiveColor(), favoriteCheckBox);
        } else {
            AppUtils.tintLeftDrawable(logoData.getTextColor(), favoriteCheckBox);
        }
    }
}
