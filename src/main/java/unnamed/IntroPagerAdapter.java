package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.infomir.ministraphones.R;

/**
 * One page per OnboardingStep, in the enum's declaration order.
 */
public class IntroPagerAdapter extends PagerAdapter {
  @Override
  public int getCount() {
    return OnboardingStep.values().length;
  }

  @Override
  public boolean isViewFromObject(View view, Object object) {
    // Each page is keyed by its own root view, which instantiateItem returns.
    return view == object;
  }

  @Override
  public Object instantiateItem(ViewGroup container, int position) {
    final OnboardingStep step = OnboardingStep.values()[position];
    ViewGroup mRoot =
        (ViewGroup)
            LayoutInflater.from(container.getContext())
                .inflate(R.layout.intro_step_layout, container, false);
    // The layout is inflated without attaching, then added by hand. destroyItem takes the
    // same view out again.
    container.addView(mRoot);
    TextView text = mRoot.findViewById(R.id.title);
    ImageView icon = mRoot.findViewById(R.id.backgroundView);
    text.setText(step.getTextRes());
    icon.setImageDrawable(
        container
            .getContext()
            .getResources()
            .getDrawable(step.getIconRes()));
    return mRoot;
  }

  @Override
  public void destroyItem(ViewGroup container, int position, Object object) {
    container.removeView((View) object);
  }
}
