/*
 * Supplies default plugin behaviour: initialize stores the context and owner callback and reports
 * success, the plugin reports itself available, and it supports no source or target value.
 */
package com.bravara.tvmosaic;

import android.content.Context;

class PluginBase {

    protected OptionCallback owner = null;
    protected Context context = null;

    public PluginBase() {
    }

    public boolean initialize(Context context, OptionCallback owner) {
        this.owner = owner;
        this.context = context;
        return true;
    }

    public boolean isAvailable() {
        return true;
    }

    public boolean supportsSource(String value) {
        return false;
    }

    public boolean supportsTarget(String value) {
        return false;
    }
}
