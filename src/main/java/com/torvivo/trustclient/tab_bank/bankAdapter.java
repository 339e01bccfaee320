/*
 * Adds nothing to RoleAdapter: the constructor passes the rows, the row layout and the key-to-view
 * mapping straight through, so these rows bind exactly as RoleAdapter binds them.
 */
package com.torvivo.trustclient.tab_bank;

import android.content.Context;

import com.torvivo.trustclient.RoleAdapter;

import java.util.List;
import java.util.Map;

/**
 * Bank, escort, waist bag and baina rows; which keys fill tvTitle and tvValue is chosen by bankView.
 */
public class bankAdapter extends RoleAdapter {

    public bankAdapter(Context context, List<? extends Map<String, ?>> data,
            int resource, String[] from, int[] to) {
        super(context, data, resource, from, to);
    }
}
