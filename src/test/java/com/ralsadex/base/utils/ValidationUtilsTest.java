/*
 * Checks two ValidationUtils predicates on sample inputs, including the empty and null cases.
 */
package com.ralsadex.base.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The e-mail and range checks that the feedback and e-card forms rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class ValidationUtilsTest {

    @Test
    public void emailCheckAcceptsAddressesAndRejectsTheRest() {
        // An address without '@', an empty string and null must all be refused.
        assertTrue(ValidationUtils.isValidString("owner@example.com"));
        assertFalse(ValidationUtils.isValidString("owner.example.com"));
        assertFalse(ValidationUtils.isValidString(""));
        assertFalse(ValidationUtils.isValidString(null));
    }

    @Test
    public void highlightRangeNeedsBothEndsNonNegative() {
        // Zero counts as non-negative, and a negative value at either end fails the check.
        assertTrue(ValidationUtils.areNonNegative(0, 3));
        assertFalse(ValidationUtils.areNonNegative(-1, 3));
        assertFalse(ValidationUtils.areNonNegative(2, -1));
    }
}
