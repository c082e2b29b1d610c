/*
 * Shows the splash layout through the base fragment's content inflation and adds no behavior.
 */
package com.ralsadex.usercare.ui.fragment.forum;

import com.ralsadex.library.ui.fragment.ABaseFragment;
import com.ralsadex.usercare.bb.R;

public class ForumFragment extends ABaseFragment {

	@Override
	protected int inflateContentView() {
		return R.layout.fragment_splash;
	}

}
