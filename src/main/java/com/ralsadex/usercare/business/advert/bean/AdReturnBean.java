/*
 * Reply wrapper that adds a list of ad entries to BaseBean's fields.
 */
package com.ralsadex.usercare.business.advert.bean;

import com.ralsadex.usercare.business.bean.BaseBean;

import java.util.List;

public class AdReturnBean extends BaseBean {


	private static final long serialVersionUID = 1L;

	public List<Adbean> data;

}
