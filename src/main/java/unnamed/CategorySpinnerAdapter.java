/*
 * Renders Category items in a spinner as TextView rows coloured from the user's LogoData, which is
 * read once in the constructor. The closed view shows the capitalised title with a categories
 * icon, while dropdown rows show only the title. Both reuse convertView when one is given and
 * inflate view_spinner_item otherwise.
 */
package unnamed;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.users.User;

public class CategorySpinnerAdapter extends ArrayAdapter<Category> {

  private LogoData settings;

  public CategorySpinnerAdapter(Context context, User user) {
    super(context, 0);
    settings = user.getLogoData();
  }

  @Override
  public View getView(int i, View convertView, ViewGroup parent) {
    Category category = getItem(i);
    // A null item returns convertView unchanged, and that is itself null when no row is being
    // recycled.
    if (category == null) {
      return convertView;
    }
    View view = convertView;
    if (convertView == null) {
      view =
          LayoutInflater.from(getContext())
              .inflate(R.layout.view_spinner_item, parent, false);
    }
    // The cast requires the root of view_spinner_item to be a TextView.
    TextView text = (TextView) view;
    text.setText(AppUtils.capitalize(category.getTitle()));
    text.setTextColor(settings.getTextColor().intValue());
    Drawable d = AppUtils.getDrawable(getContext(), R.drawable.ic_categories);
    if (d != null) {
      // Position 0 gets the text colour and later positions the accent colour, so the first
      // entry's icon matches its label.
      if (i > 0) {
        d.setColorFilter(settings.getAccentColor().intValue(), PorterDuff.Mode.SRC_ATOP);
      } else {
        d.setColorFilter(settings.getTextColor().intValue(), PorterDuff.Mode.SRC_ATOP);
      }
    }
    text.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

    return view;
  }

  @Override
  public View getDropDownView(int i, View convertView, ViewGroup parent) {
    Category category = getItem(i);
    if (category == null) {
      return convertView;
    }
    View view = convertView;
    if (convertView == null) {
      view = LayoutInflater.from(getContext()).inflate(R.layout.view_spinner_item, parent, false);
    }
    TextView text = (TextView) view;
    text.setText(AppUtils.capitalize(category.getTitle()));
    text.setTextColor(settings.getTextColor().intValue());

    return view;
  }
}
