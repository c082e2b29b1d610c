/*
 * Payload holding the list of ContactRegionBeanBB hotline entries; toString prints that list after
 * a "hotline = " label.
 */
package com.ralsadex.usercare.business.services.bean;

import java.util.List;

public class ContactRegionSBHotlineBB {
    private List<ContactRegionBeanBB> hotline;

    public void setHotline(List<ContactRegionBeanBB> hotline) {
        this.hotline = hotline;
    }

    public List<ContactRegionBeanBB> getHotline() {
        return this.hotline;
    }

    @Override
    public String toString() {
        return "hotline = " + hotline;
    }
}
