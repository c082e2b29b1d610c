/*
 * Server reply that carries a list of local menu entries in data.
 */
package com.ralsadex.usercare.business.menu.bean;

import com.ralsadex.usercare.business.bean.BaseBean;

import java.util.List;

public class LocalMenuReturnBean extends BaseBean{
    public List<LocalMenuBean> data;
}
