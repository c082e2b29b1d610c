package com.ralsadex.usercare.util;

/**
 * Collects validation errors of the user's data as bit flags.
 */
public class ErrorState {
    /**
     * Bit flags: email 0x1, name 0x10, phone 0x100, email empty 0x1000, email invalid 0x10000,
     * purchase date missing 0x100000. Flags only accumulate and are never cleared.
     */
    int errorCode = 0;
    //whether an email error counts as fatal
    private boolean shouldCheckEmail = false;

    public ErrorState(boolean shouldCheckEmail) {
        this.shouldCheckEmail = shouldCheckEmail;
    }

    public void setEmailError() {
        addError(0x00000001);
    }

    public void setNameError() {
        addError(0x00000010);
    }

    public void setPhoneError() {
        addError(0x00000100);
    }

    public boolean hasNoError() {
        return errorCode == 0;
    }

    /**
     * A name error never counts as fatal. An email error counts only when shouldCheckEmail is
     * true.
     */
    public boolean hasFatalError() {
        return shouldCheckEmail
                ? hasEmailError() || hasPhoneError() //"邮箱"或"电话"
                : hasPhoneError(); //"电话"
    }

    public boolean hasNameError() {
        return (errorCode & 0x00000010) != 0;
    }

    private boolean hasPhoneError() {
        return (errorCode & 0x00000100) != 0;
    }

    private boolean hasEmailError() {
        return (errorCode & 0x00000001) != 0;
    }

    public void setEmailEmpty() {
        addError(0x00001000);
    }

    public void setEmailInvalid() {
        addError(0x00010000);
    }

    public void setPurchaseDateMissing() {
        addError(0x00100000);
    }

    /**
     * A missing purchase date is always a missing field; an empty email only when email is
     * checked.
     */
    public boolean hasMissingField() {
        return (errorCode & 0x00100000) != 0 || (shouldCheckEmail && (errorCode & 0x00001000) != 0);
    }

    public boolean hasInvalidEmail() {
        return (errorCode & 0x00010000) != 0;
    }

    /**
     * Valid when no field is missing and, where email is checked, the email is well formed.
     */
    public boolean isValid() {
        return !hasMissingField() && !(shouldCheckEmail && hasInvalidEmail());
    }

    private void addError(int newErrorCode) {
        errorCode |= newErrorCode;
    }
}
