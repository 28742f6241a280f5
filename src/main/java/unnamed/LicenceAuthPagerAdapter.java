package unnamed;

import androidx.fragment.app.Fragment;

import java.util.List;

/**
 * Pages are shown in list order. Positions must be below the list size, and the count follows the
 * list each time it is asked.
 */
public class LicenceAuthPagerAdapter extends jq {

    private List<? extends BaseLicencePage> pages;

    public LicenceAuthPagerAdapter(jk fragmentManager, List<? extends BaseLicencePage> pages) {
        super(fragmentManager);
        this.pages = pages;
    }

    @Override
    public Fragment a(int position) {
        return pages.get(position);
    }

    @Override
    public int b() {
        return pages.size();
    }
}
