/*
 * Holds a list of LauncherPageFragment pages for a FragmentStatePagerAdapter. addFragment gives
 * each page a Bundle in which every string in args becomes a key set to true, plus
 * full_width_mode. clearFragments empties the list. The pager sees either change only after
 * notifyDataSetChanged is called.
 */
package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class SectionPagerAdapter extends FragmentStatePagerAdapter {

  private ArrayList<Fragment> fragments;

  public SectionPagerAdapter(FragmentManager fm) {
    super(fm);
    fragments = new ArrayList<>();
  }

  public void addFragment(
      List<String> args, boolean fullWidthMode) {
    Fragment fragment = new LauncherPageFragment();
    Bundle bundle = new Bundle();
    for (String s : args) {
      bundle.putBoolean(s, true);
    }
    bundle.putBoolean("full_width_mode", fullWidthMode);
    fragment.setArguments(bundle);
    fragments.add(fragment);
  }

  public void clearFragments() {
    fragments.clear();
  }

  @Override
  public Fragment getItem(int position) {
    // Positions outside the list return null instead of throwing.
    if (position < fragments.size() && position >= 0) {
      return fragments.get(position);
    } else {
      return null;
    }
  }

  @Override
  public int getCount() {
    return fragments.size();
  }

  // Each load replaces all the pages, so none keeps its place and the pager shows the new ones.
  @Override
  public int getItemPosition(Object object) {
    return POSITION_NONE;
  }
}
