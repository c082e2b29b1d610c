/*
 * Shows an activity whose whole content is the fragment_ecard_choose_time layout, with no logic
 * beyond inflating it.
 */
package com.ralsadex.usercare.ui.activity.dialog;

import android.os.Bundle;

import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.usercare.bb.R;

public class DialogActivity extends BaseActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_ecard_choose_time);
    }
}
