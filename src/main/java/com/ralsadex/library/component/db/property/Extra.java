package com.ralsadex.library.component.db.property;

/**
 * The owner and key stored beside a bean, so that rows of one class can be told apart (for
 * example feedback "draft" and "outbox"). The key is stored in the column
 * {@code com_m_common_key}, the owner in {@code com_m_common_owner}.
 */
public class Extra {

    private final String owner;
    private final String key;

    public Extra(String owner, String key) {
        this.owner = owner;
        this.key = key;
    }

    public String getOwner() {
        return owner;
    }

    public String getKey() {
        return key;
    }
}
