/*
 * Starts loading categories in the constructor and handles the result on the main thread. On
 * success it refills the adapter and restores the filter's choice; on failure it only re-enables
 * the controls so the user is not locked out. The subscription lasts until release is called, and
 * nothing else stops the load.
 */
package unnamed;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.infomir.stalkertv.users.User;

import java.util.ArrayList;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;

/**
 * The TV filter's category list. It loads the user's TV categories into itself; until they are in,
 * the filter's category, sort and favourites controls are disabled. Once loaded, the category in
 * force in the user's FilterViewModel is selected again.
 */
public class CategoriesAdapter extends CategorySpinnerAdapter {

    /**
     * Kept only so release can cancel the category request.
     */
    private final Subscription subscription;

    public CategoriesAdapter(Context context, Spinner categorySpinner, Spinner sortSpinner, CheckBox favoriteCheckBox, User user) {
        super(context, user);

        setControlsEnabled(categorySpinner, sortSpinner, favoriteCheckBox, false);
        subscription = user.getTvCategories()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(categories -> onCategoriesLoaded(categorySpinner, sortSpinner, favoriteCheckBox, user, categories),
                        error -> onLoadError(categorySpinner, sortSpinner, favoriteCheckBox, error));
    }

    private void onCategoriesLoaded(Spinner categorySpinner, Spinner sortSpinner, CheckBox favoriteCheckBox, User user, ArrayList<Category> categories) {
        // Clearing first means a later emission replaces the list instead of appending to it.
        clear();
        addAll(categories);

        // getPosition uses Category.equals, which compares ids, so the stored category is found
        // even though the list holds new objects. When the category is null or not in the list,
        // the result is -1 and the selection is left unchanged.
        final int position = getPosition(user.getFilterViewModel().getCategoryState().getValue());
        if (position > -1) {
            categorySpinner.setSelection(position);
        }
        setControlsEnabled(categorySpinner, sortSpinner, favoriteCheckBox, true);
    }

    private void onLoadError(Spinner categorySpinner, Spinner sortSpinner, CheckBox favoriteCheckBox, Throwable error) {
        // The error is only logged, and the adapter keeps whatever items it already held.
        ErrorLogger.log(error);
        setControlsEnabled(categorySpinner, sortSpinner, favoriteCheckBox, true);
    }

    private static void setControlsEnabled(Spinner categorySpinner, Spinner sortSpinner, CheckBox favoriteCheckBox, boolean enabled) {
        categorySpinner.setEnabled(enabled);
        sortSpinner.setEnabled(enabled);
        favoriteCheckBox.setEnabled(enabled);
    }

    /**
     * Stops a load still running.
     */
    public void release() {
        subscription.unsubscribe();
    }
}
