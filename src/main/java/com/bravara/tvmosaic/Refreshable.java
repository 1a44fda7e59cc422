/*
 * Declares a single refresh method, with no arguments and no result, for classes to implement.
 */
package com.bravara.tvmosaic;

public interface Refreshable {
    public void refresh();
}
