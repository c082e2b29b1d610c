/*
 * Per-group callbacks that animations query while drawing and notify when a check completes.
 */
package com.ralsadex.usercare.util.svg;

public interface CheckListener {
    public boolean isChecked(int group);

    public boolean canUpdate(int group);

    public void onCheckDone(int group);

    public void onReset();
}
