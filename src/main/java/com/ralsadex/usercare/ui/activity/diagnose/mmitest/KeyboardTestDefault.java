package com.ralsadex.usercare.ui.activity.diagnose.mmitest;

/**
 * The keyboard test of the models without a test of their own: the full key grid of
 * {@link KeyPressTest}.
 */
public class KeyboardTestDefault extends KeyPressTest {
}
