/*
 * Probes a server on the loopback address by asking for its server info through DataProvider, and
 * reports whether a successful result came back. Host, port, app name and app id are fixed values
 * returned by the getters.
 */
package com.bravara.tvmosaic;

import android.content.Context;

import com.bravara.dvblink_common.CommandResult;
import com.bravara.dvblink_common.DataProvider;
import com.bravara.dvblink_common.PlaceholderServerInfo;
import com.bravara.dvblink_common.ServerSettings;
import com.bravara.dvblink_common.StatusCode;

public class LocalServerChecker {

    public LocalServerChecker() {
    }

    public String getAppName() {
        return "TVMosaic";
    }

    public String getAppId() {
        return "93f2327d-0095-4d9a-a864-81b353b72396";
    }

    public String getServerHost() {
        return "127.0.0.1";
    }

    public int getServerPort() {
        return 9270;
    }

    /**
     * Returns true only when the CommandResult handed to DataProvider holds a non-null value with
     * STATUS_OK once getServerInfo returns. Any exception leaves the result false.
     */
    public boolean checkServerConnection(Context ctx) {
        boolean bRet = false;
        ServerSettings settings = new ServerSettings();
        settings.serverAddress = getServerHost();
        settings.baseStreamingPort = getServerPort();
        try {
            CommandResult res = new CommandResult();
            DataProvider connection = new DataProvider(settings, res);
            connection.setAsync(true);
            connection.getServerInfo(new PlaceholderServerInfo());

            if ((res.value != null) &&
                (res.status == StatusCode.STATUS_OK))
            {
                bRet =  true;
            }
        } catch (Exception ex) {
        }
        return bRet;
    }
}
