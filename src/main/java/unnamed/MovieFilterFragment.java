/*
 * Builds the movie filter panel, made of a search box, a favourites-only check box and spinners
 * for category, genre and sort order. Every control is coloured from the current user's logo data,
 * starts from the values in the user's MovieSettings and writes each change back to them. Search
 * text is stored only after a one-second pause in typing: a Timer task posts the write back to the
 * view's thread. Categories and genres load asynchronously as one zipped pair and are bound to
 * their spinners only when both have arrived. onDestroyView undoes what onCreateView set up: the
 * subscription, the pending timer and the touch-mode listener.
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
import com.infomir.stalkertv.extensions.views.FixedSpinner;
import com.infomir.stalkertv.users.User;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

public class MovieFilterFragment extends ActivityAwareFragment {

    /**
     * Kept so onDestroyView can remove the touch-mode listener from the same view tree it was
     * added to.
     */
    private View rootView;
    /**
     * Visible only while the window is in touch mode. It is null before onCreateView and after
     * onDestroyView, which is why the listener checks it.
     */
    private View emptyView;
    /**
     * Holds only the latest debounce timer. Each text change cancels the previous one, so only the
     * last edit made within one second reaches the settings.
     */
    private Timer searchTimer;
    /**
     * Lets onDestroyView stop a category/genre load that is still pending, so bindFilterData never
     * runs against destroyed views.
     */
    private Subscription filterDataSubscription;
    private ViewTreeObserver.OnTouchModeChangeListener touchModeListener = new ViewTreeObserver.OnTouchModeChangeListener() {
        @Override
        public void onTouchModeChanged(boolean isInTouchMode) {
            if (emptyView != null)
                emptyView.setVisibility(isInTouchMode ? View.VISIBLE : View.GONE);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final User user = getLicenceActivity().getCurrentUser();
        // With no current user, the base view is returned and nothing below runs, so no listener,
        // timer or subscription is created.
        if (user == null) return super.onCreateView(inflater, container, savedInstanceState);
        final LogoData logoData = user.getLogoData();
        final Drawable searchDrawable = AppUtils.getDrawable(getLicenceActivity(), R.drawable.ic_search);
        final Drawable searchActiveDrawable = AppUtils.getDrawable(getLicenceActivity(), R.drawable.ic_search_active);
        final Drawable backspaceDrawable = AppUtils.getDrawable(getLicenceActivity(), R.drawable.ic_content_backspace);
        // Each icon is tinted only if it was found: the idle search icon and backspace icon take
        // the text colour, and the active search icon takes the active colour.
        if (searchDrawable != null)
            searchDrawable.setColorFilter(logoData.getTextColor(), PorterDuff.Mode.SRC_ATOP);
        if (searchActiveDrawable != null)
            searchActiveDrawable.setColorFilter(logoData.getActiveColor(), PorterDuff.Mode.SRC_ATOP);
        if (backspaceDrawable != null)
            backspaceDrawable.setColorFilter(logoData.getTextColor(), PorterDuff.Mode.SRC_ATOP);

        rootView = inflater.inflate(R.layout.movies_filter_fragment, container, false);
        emptyView = rootView.findViewById(R.id.emptyView);
        final EditText searchEditText = (EditText) rootView.findViewById(R.id.searchEditText);
        final CheckBox favoriteCheckBox = (CheckBox) rootView.findViewById(R.id.favoriteCheckBox);
        final FixedSpinner categoriesSpinner = (FixedSpinner) rootView.findViewById(R.id.categoriesSpinner);
        final FixedSpinner genresSpinner = (FixedSpinner) rootView.findViewById(R.id.genresSpinner);
        final Spinner sortSpinner = rootView.findViewById(R.id.sortSpinner);

        final MovieSettings settings = user.getMovieSettings();
        final CategorySpinnerAdapter categoryAdapter = new CategorySpinnerAdapter(getLicenceActivity(), user);
        final GenreFilterAdapter genreAdapter = new GenreFilterAdapter(getLicenceActivity(), user);
        final String storedSearch = settings.getSearchQuery();
        final boolean storedFavorite = settings.isFavoritesOnly();

        // The restored query sets the initial icons. A non-empty query also puts the backspace
        // icon in the right-hand slot, which onClearButtonTouch treats as the clear button.
        if (!TextUtils.isEmpty(storedSearch))
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(searchActiveDrawable, null, backspaceDrawable, null);
        else
            searchEditText.setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, null, null);
        // Both restores run before any listener is attached, so they schedule no search write and
        // trigger no favourites write.
        searchEditText.setText(storedSearch);
        favoriteCheckBox.setChecked(storedFavorite);

        // Styles
        favoriteCheckBox.setTextColor(logoData.getTextColor());
        searchEditText.setTextColor(logoData.getTextColor());
        searchEditText.setHintTextColor(logoData.getHintColor());
        categoriesSpinner.getBackground().setColorFilter(logoData.getTextColor(), PorterDuff.Mode.SRC_ATOP);
        genresSpinner.getBackground().setColorFilter(logoData.getTextColor(), PorterDuff.Mode.SRC_ATOP);
        genresSpinner.setPopupBackgroundDrawable(new ColorDrawable(logoData.getBackgroundColor()));
        categoriesSpinner.setPopupBackgroundDrawable(new ColorDrawable(logoData.getBackgroundColor()));

        if (settings.isFavoritesOnly())
            favoriteCheckBox.setChecked(true);

        // Colours the check box's left drawable to match the restored checked state.
        applyCheckBoxColor(logoData, favoriteCheckBox);

        // Setup listeners
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remove all new lines
                String noLn = s.toString().replaceAll("\n", "");
                noLn = noLn.replaceAll("\r", "");
                if (!noLn.equals(s.toString())) {
                    searchEditText.setText(noLn);
                    return;
                }

                // Switching icons by length keeps the backspace icon present only when there is
                // something to clear.
                if (s.length() > 0)
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(searchActiveDrawable, null, backspaceDrawable, null);
                else
                    searchEditText.setCompoundDrawablesWithIntrinsicBounds(searchDrawable, null, null, null);

                if (searchTimer != null)
                    searchTimer.cancel();

                // Postpone listener notification until typing pauses
                searchTimer = new Timer();
                // The write happens 1000 ms after the last change. Because the task runs on the
                // Timer's own thread, it only posts the actual write.
                searchTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // Posted from the Timer's thread, so the text is read and stored on the main
                        // thread.
                        searchEditText.post(() -> settings.setSearchQuery(s.toString()));
                    }
                }, 1000);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        // Touches near the right edge clear the box; every other touch falls through to normal
        // editing.
        searchEditText.setOnTouchListener((v, event) -> onClearButtonTouch(searchEditText, v, event));
        searchEditText.setOnFocusChangeListener(this::onSearchFocusChanged);
        searchEditText.setOnEditorActionListener(this::onSearchEditorAction);
        // The favourites choice is stored immediately, without the delay that search text gets.
        favoriteCheckBox.setOnCheckedChangeListener((v, isChecked) -> onFavoriteCheckedChanged(settings, logoData, favoriteCheckBox, v, isChecked));
        categoriesSpinner.setAdapter(categoryAdapter);
        genresSpinner.setAdapter(genreAdapter);
        // zip emits only once both sources have produced a value, pairing them into the array
        // built by pairLists. The result is delivered on the main thread because bindFilterData
        // touches views, and errors go to onLoadError.
        filterDataSubscription = Observable.zip(settings.getCategories(), settings.getGenres(), MovieFilterFragment::pairLists)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        data -> bindFilterData(categoryAdapter, genreAdapter, settings, categoriesSpinner, genresSpinner, sortSpinner, favoriteCheckBox, data),
                        MovieFilterFragment::onLoadError
                );

        // Registered here and removed in onDestroyView.
        rootView.getViewTreeObserver().addOnTouchModeChangeListener(touchModeListener);

        /*
         bind sort field
          */
        sortSpinner.getBackground().setColorFilter(logoData.getTextColor(), PorterDuff.Mode.SRC_ATOP);
        sortSpinner.setPopupBackgroundDrawable(new ColorDrawable(logoData.getBackgroundColor()));
        final SortAdapter sortAdapter = new SortAdapter(getContext(), true, user);
        // The stored sort is read before the adapter and listener are attached, so the value used
        // to restore the selection is the one saved before this view existed.
        final SortOption selectedSort = settings.getSort().getValue();
        sortSpinner.setAdapter(sortAdapter);
        // Every selection the spinner reports is stored as the sort option.
        sortSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                settings.setSort((SortOption) sortAdapter.getItem(i));
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Finds the stored option by linear search with a null-safe equality test and selects the
        // first match. For example, if the stored option equals item 2, position 2 is selected. If
        // nothing matches, the spinner keeps its default position.
        for (int i = 0; i < sortAdapter.getCount(); i++) {
            if (AppUtils.equalsNullSafe(sortAdapter.getItem(i), selectedSort)) {
                sortSpinner.setSelection(i);
                break;
            }
        }

        return rootView;
    }

    /**
     * Acts only on ACTION_DOWN. It reads the right-hand compound drawable (index 2 of left, top,
     * right, bottom), and the touch counts as a clear when its x lies within that drawable's width
     * from the view's right edge. For example, with a 400 px wide field and a 48 px icon, x ≥ 352
     * clears the field. Clearing fires the TextWatcher, which swaps the icons and schedules an
     * empty query.
     */
    private static boolean onClearButtonTouch(EditText searchEditText, View v, MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            Drawable backspaceDrawable = ((EditText)v).getCompoundDrawables()[2];
            // With an empty query there is no right drawable, so the touch is not consumed.
            if (backspaceDrawable == null) return false;
            if (event.getX() >= (v.getWidth() - backspaceDrawable.getBounds().width())) {
                searchEditText.setText("");
                return true;
            }
        }
        return false;
    }

    /**
     * Losing focus hides the soft keyboard. On KitKat and later it also hides the system UI again.
     */
    private void onSearchFocusChanged(View v, boolean hasFocus) {
        // Gaining focus changes nothing here.
        InputMethodManager imm = (InputMethodManager) getLicenceActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (!hasFocus) {
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                AppUtils.hideSystemUi(getLicenceActivity());
        }
    }

    /**
     * The search key only hides the keyboard and consumes the action; the query itself is still
     * stored through the TextWatcher's timer. Other actions return false and keep their default
     * handling.
     */
    private boolean onSearchEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            InputMethodManager imm = (InputMethodManager) getLicenceActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            return true;
        }
        return false;
    }

    /**
     * Stores the new state, then re-tints the check box to the active or text colour.
     */
    private void onFavoriteCheckedChanged(MovieSettings settings, LogoData logoData, CheckBox checkBox, CompoundButton buttonView, boolean isChecked) {
        settings.setFavoritesOnly(isChecked);
        applyCheckBoxColor(logoData, checkBox);
    }

    /**
     * data[0] holds categories and data[1] holds genres, as ordered by pairLists. A stored
     * category's index in the loaded list becomes the spinner position. If the stored category is
     * not in the list, the genre spinner starts hidden.
     */
    private void bindFilterData(final CategorySpinnerAdapter categoryAdapter, final GenreFilterAdapter genreAdapter, final MovieSettings settings, FixedSpinner categoriesSpinner, FixedSpinner genresSpinner, Spinner sortSpinner, CheckBox favoriteCheckBox, ArrayList[] data) {
        categoryAdapter.addAll(data[0]);
        categoryAdapter.notifyDataSetChanged();
        genreAdapter.addAll(data[1]);
        genreAdapter.notifyDataSetChanged();

        final Category storedCat = settings.getCategory();
        int pos = data[0].indexOf(storedCat);
        if (pos >= 0)
            categoriesSpinner.setSelection(pos);
        else
            genresSpinner.setVisibility(View.GONE);
        // A click filters the genre adapter by the category id as a string. A negative id hides
        // the genre spinner and routes D-pad focus between categories and sort directly. For
        // example, id -1 hides genres, so down from categories goes to sortSpinner and up from
        // sort returns to categories. Genres are reset to the first item before the category is
        // stored.
        categoriesSpinner.setOnItemClickedListener(new FixedSpinner.OnItemClickedListener() {
            @Override
            public void onItemClicked(AdapterView<?> adapterView, View viewClicked, int position, long id) {
                final Category category = (Category) adapterView.getItemAtPosition(position);
                genreAdapter.getFilter().filter(String.valueOf(category.getId()));
                genresSpinner.setVisibility(category.getId() >= 0 ? View.VISIBLE : View.GONE);
                categoriesSpinner.setNextFocusDownId(category.getId() >= 0 ? R.id.genresSpinner : R.id.sortSpinner);
                sortSpinner.setNextFocusUpId(category.getId() >= 0 ? R.id.genresSpinner : R.id.categoriesSpinner);
                genresSpinner.setSelection(0);
                settings.setCategory(category);
            }
        });

        // The stored genre is looked up in the full genre list, not in a list filtered by
        // category.
        final Genre storedGenre = settings.getGenre();
        pos = data[1].indexOf(storedGenre);
        if (pos >= 0)
            genresSpinner.setSelection(pos);
        genresSpinner.setOnItemClickedListener(new FixedSpinner.OnItemClickedListener() {
            @Override
            public void onItemClicked(AdapterView<?> adapterView, View viewClicked, int position, long id) {
                // Genre clicks are stored without touching the category.
                settings.setGenre((Genre) adapterView.getItemAtPosition(position));
            }
        });


        // The category spinner is shown only after its data is bound. The check box's down focus
        // then targets it.
        categoriesSpinner.setVisibility(View.VISIBLE);
        favoriteCheckBox.setNextFocusDownId(R.id.categoriesSpinner);
    }

    private static void onLoadError(Throwable e) {

    }

    /**
     * Packs the two lists into a raw array in a fixed order, index 0 for categories and 1 for
     * genres, which bindFilterData indexes directly.
     */
    private static ArrayList[] pairLists(ArrayList categories, ArrayList genres) {
        return new ArrayList[]{categories, genres};
    }

    /**
     * Drops any pending delayed search write and the filter data still loading. It also
     * unregisters the touch-mode listener so the view tree no longer holds it.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (filterDataSubscription != null)
            filterDataSubscription.unsubscribe();
        if (searchTimer != null) {
            searchTimer.cancel();
            searchTimer = null;
        }
        // The tree observer is checked before removal. Clearing emptyView afterwards turns any
        // late touch-mode callback into a no-op.
        if (rootView != null && rootView.getViewTreeObserver() != null)
            rootView.getViewTreeObserver().removeOnTouchModeChangeListener(touchModeListener);
        rootView = null;
        emptyView = null;
    }

    /**
     * Tints the left drawable with the active colour when checked and with the text colour
     * otherwise.
     */
    private void applyCheckBoxColor(LogoData logoData, CheckBox checkBox) {
        AppUtils.tintLeftDrawable(checkBox.isChecked() ? logoData.getActiveColor() : logoData.getTextColor(), checkBox);
    }
}
