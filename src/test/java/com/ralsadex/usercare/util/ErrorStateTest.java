/*
 * Checks ErrorState, the activation form's validation flags. Built with false, the e-mail flags
 * leave it valid until the purchase date is missing. Built with true, an empty e-mail counts as a
 * missing field and not an invalid one, an invalid e-mail counts as invalid and not missing, and
 * either makes the form invalid.
 */
package com.ralsadex.usercare.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The e-card activation form's checks: a missing purchase date always blocks, the e-mail only when
 * it is asked for.
 */
public class ErrorStateTest {

    @Test
    public void purchaseDateIsAlwaysNeededAndEmailOnlyWhenAskedFor() {
        ErrorState noEmail = new ErrorState(false);
        noEmail.setEmailEmpty();
        noEmail.setEmailInvalid();
        assertTrue(noEmail.isValid());
        noEmail.setPurchaseDateMissing();
        assertTrue(noEmail.hasMissingField());
        assertFalse(noEmail.isValid());

        ErrorState withEmail = new ErrorState(true);
        withEmail.setEmailEmpty();
        assertTrue(withEmail.hasMissingField());
        assertFalse(withEmail.hasInvalidEmail());
        assertFalse(withEmail.isValid());

        ErrorState badEmail = new ErrorState(true);
        badEmail.setEmailInvalid();
        assertFalse(badEmail.hasMissingField());
        assertTrue(badEmail.hasInvalidEmail());
        assertFalse(badEmail.isValid());
    }
}
