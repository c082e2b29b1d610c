/*
 * Response whose data maps string keys to lists of LanguageEntity items.
 */
package com.ralsadex.usercare.business.services.bean;

import com.ralsadex.usercare.business.bean.BaseBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * FAQBean
 */
public class FAQBean extends BaseBean {

    /**
     * Starts as an empty HashMap, so a newly built bean has a non-null map.
     */
    public Map<String, List<LanguageEntity>> data = new HashMap<String, List<LanguageEntity>>();

}
