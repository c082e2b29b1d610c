/*
 * Opens the bundled service-site JSON from assets and has MapHelper.parseStats turn the stream
 * into a list, returning an empty list instead of null.
 */
package com.ralsadex.usercare.ui.fragment.services.map;

import android.content.Context;

import com.ralsadex.usercare.business.services.bean.GlobalStatBean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The service sites shipped with the app (asset {@value #ASSET}), shown until the server's list is
 * cached.
 */
public class GlobalStatFetcher {

    static final String ASSET = "global_stats.json";

    private final Context context;

    public GlobalStatFetcher(Context context) {
        this.context = context;
    }

    public List<GlobalStatBean> fetch() {
        // try-with-resources closes the stream even if parsing throws.
        try (InputStream in = context.getAssets().open(ASSET)) {
            List<GlobalStatBean> stats = new MapHelper().parseStats(in);
            return stats == null ? new ArrayList<GlobalStatBean>() : stats;
        } catch (IOException e) {
            // A missing or unreadable asset gives an empty list. Only IOException is caught here,
            // so any other exception from parsing reaches the caller.
            return new ArrayList<GlobalStatBean>();
        }
    }
}
