/*
 * The reply type for an e-card submission; it adds nothing to BaseBean except its own
 * serialVersionUID.
 */
package com.ralsadex.usercare.business.ecard.bean;

import com.ralsadex.usercare.business.bean.BaseBean;

public class EcardReturnBean extends BaseBean {
	private static final long serialVersionUID = -6708178034970351624L;
}
