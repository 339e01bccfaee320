/*
 * Adds nothing to RoleAdapter: its rows get the SimpleAdapter binding and the alternating
 * backgrounds unchanged.
 */
package com.torvivo.trustclient;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * Action menu rows: one title each.
 */
public class actionAdapter extends RoleAdapter {

    public actionAdapter(Context context, List<? extends Map<String, ?>> data,
            int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
