package com.ralsadex.library.component.fragmentcontainer;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.ralsadex.library.ui.activity.BaseActivity;

/**
 * The container of the e-card wizard's steps: it shows one fragment as
 * {@link FragmentContainerActivity} does, and joins the wizard's activities, so that the wizard
 * closes them all when it ends.
 */
public class FragmentEcardContainerActivity extends BaseActivity {

    public static void launch(Activity from, Class<? extends Fragment> clazz, FragmentArgs args) {
        from.startActivity(FragmentContainerActivity.intent(from, FragmentEcardContainerActivity.class, clazz, args));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addEcardTask(this);
        FragmentContainerActivity.showFragment(this, savedInstanceState);
    }
}
