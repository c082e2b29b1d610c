/*
 * Unchecked; the registration loops stop retrying at once when it is thrown.
 */
package com.ralsadex.usercare.push;

public class PushException extends RuntimeException {
    private static final long serialVersionUID = -6221519025590652167L;
}
