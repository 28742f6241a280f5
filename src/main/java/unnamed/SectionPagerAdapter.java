package unnamed;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class SectionPagerAdapter extends jo {

  private ArrayList<Fragment> fragments;

  public SectionPagerAdapter(jk fm) {
    super(fm);
    fragments = new ArrayList<>();
  }

  /**
   * Each name in args becomes a boolean argument set to true. full_width_mode is written last, so
   * it overrides an arg with that name.
   */
  public void addFragment(
      List<String> args, boolean fullWidthMode) {
    Fragment fragment = new SearchFragment();
    Bundle bundle = new Bundle();
    for (String s : args) {
      bundle.putBoolean(s, true);
    }
    bundle.putBoolean("full_width_mode", fullWidthMode);
    fragment.g(bundle);
    fragments.add(fragment);
  }

  public void clearFragments() {
    fragments.clear();
  }

  @Override
  public Fragment a(int position) {
    // Out-of-range positions return null instead of throwing.
    if (position < fragments.size() && position >= 0) {
      return fragments.get(position);
    } else {
      return null;
    }
  }

  @Override
  public int b() {
    return fragments.size();
  }
}
