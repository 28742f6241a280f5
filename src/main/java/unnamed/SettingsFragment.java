/*
 * A settings screen with a radio group and a child fragment area that shows user settings first.
 * Picking the player or user option replaces that area with a new fragment through the child
 * fragment manager. The background comes from the logo data in the session config.
 */
package unnamed;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentManager;

import com.infomir.ministraphones.R;

public class SettingsFragment extends ActivityAwareFragment implements RadioGroup.OnCheckedChangeListener {

    private FragmentManager fragmentManager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The child manager ties the panels to this fragment, so they are removed along with it.
        fragmentManager = getChildFragmentManager();

        View rootView = inflater.inflate(R.layout.activity_settings, container, false);
        RadioGroup radioGroup = rootView.findViewById(R.id.settingsRadioGroup);
        radioGroup.setOnCheckedChangeListener(this);

        UserSettingsFragment fragment = new UserSettingsFragment();
        AppUtils.showFragment(fragmentManager, R.id.rightSettingsFragment, fragment);

        SessionManager.Config config = SessionManager.getInstance().getConfig();

        LogoData logo = config.getLogo();
        AppUtils.loadBackground(logo, rootView);

        return rootView;
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Other ids are ignored. Each choice builds a new fragment, so panel state is not kept
        // between switches.
        switch (checkedId) {
            case R.id.playerRadioButton:
                AppUtils.showFragment(fragmentManager, R.id.rightSettingsFragment, new PlayerSettingsFragment());
                break;
            case R.id.userRadioButton:
                AppUtils.showFragment(fragmentManager, R.id.rightSettingsFragment, new UserSettingsFragment());
                break;
        }
    }

}
