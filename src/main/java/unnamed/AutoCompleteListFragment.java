package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Named only by its injector binding (AutoCompleteListInjectorHolder, AppComponent); it shows nothing.
 */
public class AutoCompleteListFragment extends Fragment {

}
