package com.ralsadex.library.component.fragmentcontainer;

import android.os.Bundle;

import java.io.Serializable;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The arguments that a launched fragment receives, carried through the launching Intent.
 */
public class FragmentArgs implements Serializable {

    private static final long serialVersionUID = 1L;

    private final LinkedHashMap<String, Serializable> values = new LinkedHashMap<String, Serializable>();

    public FragmentArgs add(String key, Serializable value) {
        values.put(key, value);
        return this;
    }

    /**
     * @return a bundle holding each value as it was added
     */
    public static Bundle transToBundle(FragmentArgs args) {
        Bundle bundle = new Bundle();
        if (args != null) {
            for (Map.Entry<String, Serializable> e : args.values.entrySet()) {
                bundle.putSerializable(e.getKey(), e.getValue());
            }
        }
        return bundle;
    }
}
