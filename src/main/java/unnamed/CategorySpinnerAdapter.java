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

/**
 * Colours come from the user's logo data, read once in the constructor.
 */
public class CategorySpinnerAdapter extends ArrayAdapter<Category> {

  private LogoData logoData;

  public CategorySpinnerAdapter(Context context, User user) {
    super(context, 0);
    logoData = user.getLogoData();
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    Category category = getItem(position);
    // A null item returns convertView unchanged, and that may itself be null.
    if (category == null) {
      return convertView;
    }
    View view = convertView;
    if (convertView == null) {
      view =
          LayoutInflater.from(getContext())
              .inflate(R.layout.view_spinner_item, parent, false);
    }
    // The root of view_spinner_item must be a TextView for this cast.
    TextView text = (TextView) view;
    text.setText(AppUtils.capitalize(category.getTitle()));
    text.setTextColor(logoData.getTextColor());
    Drawable d = AppUtils.getDrawable(getContext(), R.drawable.ic_categories);
    if (d != null) {
      // Position 0 tints the icon with the text colour; all other positions use the accent colour.
      if (position > 0) {
        d.setColorFilter(logoData.getAccentColor(), PorterDuff.Mode.SRC_ATOP);
      } else {
        d.setColorFilter(logoData.getTextColor(), PorterDuff.Mode.SRC_ATOP);
      }
    }
    text.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

    return view;
  }

  @Override
  public View getDropDownView(int position, View convertView, ViewGroup parent) {
    // Drop-down rows show the title in the text colour, with no icon.
    Category category = getItem(position);
    if (category == null) {
      return convertView;
    }
    View view = convertView;
    if (convertView == null) {
      view = LayoutInflater.from(getContext()).inflate(R.layout.view_spinner_item, parent, false);
    }
    TextView text = (TextView) view;
    text.setText(AppUtils.capitalize(category.getTitle()));
    text.setTextColor(logoData.getTextColor());

    return view;
  }
}
