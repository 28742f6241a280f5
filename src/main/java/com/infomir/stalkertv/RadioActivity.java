/*
 * Sets up the radio screen: the current user's portal colours and background go on the root, then
 * the filter and station fragments are added once. Without a current user the root keeps its
 * default look, but the fragments are still added.
 */
package com.infomir.stalkertv;

import android.os.Bundle;
import android.view.View;

import com.infomir.ministraphones.R;
import com.infomir.stalkertv.users.User;

import dagger.android.AndroidInjection;

import unnamed.AppUtils;
import unnamed.LicenceBaseActivity;
import unnamed.LogoData;
import unnamed.RadioFilterFragment;
import unnamed.RadioListFragment;

/**
 * The radio section: the filter bar above the station list. The stations play in RadioService.
 */
public class RadioActivity extends LicenceBaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    AndroidInjection.inject(this);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_radio);

    final User user = getCurrentUser();
    if (user != null) {
      final LogoData logoData = user.getLogoData();
      final View root = findViewById(R.id.radioRoot);
      root.setBackgroundColor(logoData.getBackgroundColor());
      AppUtils.loadBackground(logoData, root);
    }

    // Only on a fresh start. After recreation the fragment manager puts both fragments back, and
    // adding them again would create duplicates.
    if (savedInstanceState == null) {
      getSupportFragmentManager().beginTransaction()
          .add(R.id.radioFilter, new RadioFilterFragment())
          .add(R.id.radioStations, new RadioListFragment())
          .commit();
    }
  }
}
