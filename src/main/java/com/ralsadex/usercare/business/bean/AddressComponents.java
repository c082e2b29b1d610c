/*
 * Holds one address component: its long name, short name and type tags.
 */
package com.ralsadex.usercare.business.bean;

import java.util.List;

/**
 * 国家对应address_components类
 *
 */
public class AddressComponents {
	
	public String long_name;
	public String short_name;
	public List<String> types;

}
