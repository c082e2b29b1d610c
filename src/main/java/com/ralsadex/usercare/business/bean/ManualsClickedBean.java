/*
 * Records whether a manual item has been clicked. It is keyed by the item id, which the Id
 * annotation maps to the beanId column.
 */
package com.ralsadex.usercare.business.bean;

import com.ralsadex.library.component.db.annotation.Id;

import java.io.Serializable;

/**
 * 已点击说明书对象
 *
 */
public class ManualsClickedBean implements Serializable {
    private static final long serialVersionUID = -4603898114982898225L;

    @Id(column = "beanId")
    public int manualsItemId;
    // 已点击是true
    public boolean isClicked;

    /**
     * Two beans are equal when their item ids match, whatever their click flags. A null argument
     * or one of another type throws inside the try, and the catch returns false.
     */
    @Override
    public boolean equals(Object o) {
        try {
            if (this.manualsItemId == ((ManualsClickedBean) o).manualsItemId) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
    }

}
