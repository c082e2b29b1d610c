/*
 * BaseBean subtype with no fields of its own, used as ProblemListBeans items.
 */
package com.ralsadex.usercare.business.services.bean;

import com.ralsadex.usercare.business.bean.BaseBean;

public class ProblemItemBean extends BaseBean {

    private static final long serialVersionUID = 8965557764632697614L;

}
