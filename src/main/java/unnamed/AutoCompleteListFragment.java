package unnamed;

import androidx.fragment.app.Fragment;

/**
 * Named only by AutoCompleteListInjectorHolder; it shows nothing.
 */
public class AutoCompleteListFragment extends Fragment {

}
