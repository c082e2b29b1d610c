/*
 * Holds a parsed list of results, each carrying address components and type tags, and extracts the
 * long name of the country component from them.
 */
package com.ralsadex.usercare.business.bean;

import java.util.List;

/**
 * 城市对应的国家Bean
 */
public class CountryBean {
	
	public List<Result> results;
	
	/**
	 * Scans results from last to first, and inside the first result tagged country scans its
	 * components from the end. It returns the first component tagged country, otherwise it moves
	 * on to earlier results. No match, an empty list, or any exception such as a null list gives
	 * an empty string.
	 */
	public String getCountry() {
		try {
			for (int i = results.size()-1;i>=0;i--) {
				if (results.get(i).types.contains("country")) {
					for (int j = results.get(i).address_components.size()-1;j>=0;j--) {
						if (results.get(i).address_components.get(j).types.contains("country")) {
							return results.get(i).address_components.get(j).long_name;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}
	
	class Result {
		
		public List<AddressComponents> address_components;
		public String place_id;
		public List<String> types;

		public Result() {}
	}

}
