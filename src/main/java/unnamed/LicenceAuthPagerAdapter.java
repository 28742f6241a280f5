/*
 * Supplies a fixed list of licence pages to a view pager: each position returns the list element
 * at that index, and the count is the list size.
 */
package unnamed;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class LicenceAuthPagerAdapter extends FragmentPagerAdapter {

    private List<? extends BaseLicencePage> pages;

    public LicenceAuthPagerAdapter(FragmentManager fragmentManager, List<? extends BaseLicencePage> pages) {
        super(fragmentManager);
        this.pages = pages;
    }

    @Override
    public Fragment getItem(int position) {
        // A position outside the list throws IndexOutOfBoundsException.
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }
}
