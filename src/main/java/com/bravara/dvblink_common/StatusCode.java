/*
 * Pairs each status constant with a fixed integer code and converts in both directions. getCode
 * reads a constant's number, matchesCode and isOk compare a raw integer against a constant, and
 * fromCode maps a raw integer back to a constant. Every lookup goes through matchesCode, so
 * changing a constant's number in its declaration changes all of them.
 */
package com.bravara.dvblink_common;

public enum StatusCode {
    STATUS_OK(0), STATUS_ERROR(1000), STATUS_INVALID_DATA(1001), STATUS_INVALID_PARAM(1002), STATUS_NOT_IMPLEMENTED(1003),
    STATUS_SOCKET_ERROR(1004), STATUS_MC_NOT_RUNNING(1005), STATUS_NO_DEFAULT_RECORDER(1006), STATUS_BUFFER_TOO_SMALL(1007),
    STATUS_MCE_CONNECTION_ERROR(1008), STATUS_ADRESSEE_NOT_FOUND(1009), STATUS_TIME_OUT(1010), STATUS_HANDLER_NOT_REGISTERED(1011),
    STATUS_PRODUCT_NOT_ACTIVATED(1012), STATUS_NO_FREE_TUNER(1013), STATUS_CONNECTION_ERROR(2000), STATUS_UNAUTHORISED(2001);

    /**
     * Numeric value of the constant, set once by the constructor.
     */
    private int code;

    StatusCode(int code) {
        this.code = code;
    }

    public static int getCode(StatusCode code) {
        return code.code;
    }

    /**
     * True only for 0, the code of STATUS_OK.
     */
    public static boolean isOk(int code) {
        return matchesCode(STATUS_OK, code);
    }

    public static boolean matchesCode(StatusCode status, int code) {
        return status.code == code;
    }

    /**
     * Maps a numeric code back to a constant. Any code not listed here falls back to STATUS_ERROR.
     */
    public static StatusCode fromCode(int code) {
        // Tests the constants one at a time in declaration order. STATUS_ERROR has no test of its
        // own, so 1000 reaches it through the final return, as an unlisted code such as 42 does.
        // By contrast, 1013 returns STATUS_NO_FREE_TUNER.
        if (matchesCode(STATUS_OK, code))
            return STATUS_OK;

        if (matchesCode(STATUS_INVALID_DATA, code))
            return STATUS_INVALID_DATA;

        if (matchesCode(STATUS_INVALID_PARAM, code))
            return STATUS_INVALID_PARAM;

        if (matchesCode(STATUS_NOT_IMPLEMENTED, code))
            return STATUS_NOT_IMPLEMENTED;

        if (matchesCode(STATUS_SOCKET_ERROR, code))
            return STATUS_SOCKET_ERROR;

        if (matchesCode(STATUS_MC_NOT_RUNNING, code))
            return STATUS_MC_NOT_RUNNING;

        if (matchesCode(STATUS_NO_DEFAULT_RECORDER, code))
            return STATUS_NO_DEFAULT_RECORDER;

        if (matchesCode(STATUS_BUFFER_TOO_SMALL, code))
            return STATUS_BUFFER_TOO_SMALL;

        if (matchesCode(STATUS_MCE_CONNECTION_ERROR, code))
            return STATUS_MCE_CONNECTION_ERROR;

        if (matchesCode(STATUS_ADRESSEE_NOT_FOUND, code))
            return STATUS_ADRESSEE_NOT_FOUND;

        if (matchesCode(STATUS_MCE_CONNECTION_ERROR, code))
            return STATUS_MCE_CONNECTION_ERROR;

        if (matchesCode(STATUS_TIME_OUT, code))
            return STATUS_TIME_OUT;

        if (matchesCode(STATUS_HANDLER_NOT_REGISTERED, code))
            return STATUS_HANDLER_NOT_REGISTERED;

        if (matchesCode(STATUS_PRODUCT_NOT_ACTIVATED, code))
            return STATUS_PRODUCT_NOT_ACTIVATED;

        if (matchesCode(STATUS_NO_FREE_TUNER, code))
            return STATUS_NO_FREE_TUNER;

        if (matchesCode(STATUS_CONNECTION_ERROR, code))
            return STATUS_CONNECTION_ERROR;

        if (matchesCode(STATUS_UNAUTHORISED, code))
            return STATUS_UNAUTHORISED;

        return STATUS_ERROR;
    }
}
