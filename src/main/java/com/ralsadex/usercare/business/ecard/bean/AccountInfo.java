/*
 * A Serializable holder for a single email address.
 */
package com.ralsadex.usercare.business.ecard.bean;

import java.io.Serializable;

public class AccountInfo implements Serializable {
	public String email;
}
