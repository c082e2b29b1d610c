package com.ralsadex.library.component.cache;

import com.ralsadex.library.common.params.Params;
import com.ralsadex.library.common.settings.Setting;

/**
 * Stores and finds the results of one cached action. The settings name the class of each cached
 * action, and {@code ABizLogic} uses it according to its cache mode.
 */
public interface ICacheUtility {

    /**
     * @return the cached result, or null when there is none
     */
    <T> Cache<T> findCacheData(Setting action, Params params, Class<T> responseCls);

    void addCacheData(Setting action, Params params, Object responseObj);

    /**
     * A cached result; expired when it is only a fallback and the network should be asked.
     */
    class Cache<T> {

        private final T result;
        private final boolean expired;

        public Cache(T result, boolean expired) {
            this.result = result;
            this.expired = expired;
        }

        public T getResult() {
            return result;
        }

        public boolean expired() {
            return expired;
        }
    }
}
