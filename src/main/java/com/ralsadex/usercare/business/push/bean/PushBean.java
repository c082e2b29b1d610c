/*
 * Serializable holder for one registration_id value, carried as PushReturnBean's data.
 */
package com.ralsadex.usercare.business.push.bean;

import java.io.Serializable;

/**
 *
 * PushBean
 */
public class PushBean implements Serializable {

    public String registration_id;

}
