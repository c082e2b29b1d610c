/*
 * Stand-in for the account sign-in SDK's Custom Tabs helpers (not served by any registry): the
 * members that the SDK's CustomTabSession uses.
 */
package com.ralsadex.account.sdk.customtab;

/**
 * Listens to a Custom Tabs session.
 */
public interface ConnectionCallback {
}
