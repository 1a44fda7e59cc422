/*
 * Shared integer constants; ObjectSearcher uses UNSPECIFIED (-1) to leave its object and item
 * types unset.
 */
package com.bravara.dvblink_common;

public class Codes {
    public static final int UNSPECIFIED = -1;
    public static final int ZERO = 0;
    public static final int ONE = 1;
}
