/*
 * Shows a single fragment in an activity of its own. launch and launchForResult pass the
 * fragment's class name and optional FragmentArgs through an Intent built by intent. onCreate then
 * hands the new activity to showFragment, which sets a FrameLayout as the content view, creates
 * the fragment by reflection and adds it with its arguments converted to a Bundle. intent and
 * showFragment take the container class and activity as parameters, so another container activity
 * can reuse both.
 */
package com.ralsadex.library.component.fragmentcontainer;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.ralsadex.library.ui.activity.BaseActivity;
import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.usercare.bb.R;

/**
 * An activity that shows one fragment, named with its arguments in the launching Intent.
 */
public class FragmentContainerActivity extends BaseActivity {

    /**
     * Extra keys that intent writes and showFragment reads; both sides must use these same
     * constants.
     */
    static final String EXTRA_CLASS = "className";
    static final String EXTRA_ARGS = "args";

    public static void launch(Activity from, Class<? extends Fragment> clazz, FragmentArgs args) {
        from.startActivity(intent(from, FragmentContainerActivity.class, clazz, args));
    }

    /**
     * Launches the fragment so that its result returns to {@code from}'s onActivityResult.
     */
    public static void launchForResult(ABaseFragment from, Class<? extends Fragment> clazz, FragmentArgs args,
                                       int requestCode) {
        // The Intent is built from the host activity but started through the fragment, so the
        // result is delivered to that fragment.
        from.startActivityForResult(intent(from.getActivity(), FragmentContainerActivity.class, clazz, args),
                requestCode);
    }

    static Intent intent(Activity from, Class<? extends Activity> container, Class<? extends Fragment> clazz,
                         FragmentArgs args) {
        Intent intent = new Intent(from, container);
        // Only the class name travels, so the fragment must be loadable by name and have a public
        // no-argument constructor for newInstance.
        intent.putExtra(EXTRA_CLASS, clazz.getName());
        // With no args no extra is written; showFragment then reads null and the fragment receives
        // an empty Bundle.
        if (args != null) {
            intent.putExtra(EXTRA_ARGS, args);
        }
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showFragment(this, savedInstanceState);
    }

    /**
     * Puts the Intent's fragment into the activity's content, unless it is already there after a
     * restore.
     */
    static void showFragment(BaseActivity activity, Bundle savedInstanceState) {
        FrameLayout content = new FrameLayout(activity);
        // The transaction below adds into this id, and the container is rebuilt on every create,
        // restores included.
        content.setId(R.id.fragmentContainer);
        activity.setContentView(content);
        // After a restore the fragment manager re-adds the earlier fragment into this same id, so
        // adding one here as well would show two.
        if (savedInstanceState != null) {
            return;
        }
        Intent intent = activity.getIntent();
        try {
            Fragment fragment = (Fragment) Class.forName(intent.getStringExtra(EXTRA_CLASS)).newInstance();
            fragment.setArguments(FragmentArgs.transToBundle((FragmentArgs) intent.getSerializableExtra(EXTRA_ARGS)));
            activity.getFragmentManager().beginTransaction()
                    .add(R.id.fragmentContainer, fragment, FragmentContainerActivity.class.getSimpleName()).commit();
        } catch (ReflectiveOperationException e) {
            // Reflection failures surface as IllegalArgumentException, keeping the cause and the
            // class name that failed.
            throw new IllegalArgumentException("cannot show " + intent.getStringExtra(EXTRA_CLASS), e);
        }
    }
}
