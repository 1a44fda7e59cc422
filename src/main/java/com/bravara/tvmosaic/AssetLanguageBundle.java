/*
 * Loads translation files from the app's assets through the LanguageBundle base class, using one
 * shared instance. It also turns StatusCode values into translated messages by choosing a resource
 * key for each code.
 */
package com.bravara.tvmosaic;

import android.content.Context;

import com.bravara.dvblink_common.StatusCode;

import java.io.InputStream;

public class AssetLanguageBundle extends LanguageBundle {

    static Context appContext;
    private static AssetLanguageBundle instance = null;

    /**
     * Lazily creates the single instance; the context from the first call is kept for all asset
     * reads, and context arguments passed on later calls are ignored.
     */
    public static AssetLanguageBundle getInstance(Context context) {
        if(instance == null) {
            appContext = context;
            instance = new AssetLanguageBundle();
        }
        return instance;
    }

    @Override
    protected InputStream openStream(String fullPath) {
        try {
            return appContext.getAssets().open( fullPath );
        }
        catch (Exception e){
            //ignore exception
        }

        return null;
    }

    /**
     * Several codes share GeneralErrorMsg, and any code not listed here, STATUS_OK included, falls
     * back to it too.
     */
    public String getStatusMessage(StatusCode status) {

        String key = null;
        if(status == StatusCode.STATUS_INVALID_DATA){
            key = ResourceKeys.InvalidDataMsg;
        }
        else if(status == StatusCode.STATUS_MC_NOT_RUNNING
                || status == StatusCode.STATUS_NO_DEFAULT_RECORDER
                || status == StatusCode.STATUS_MCE_CONNECTION_ERROR){
            key = ResourceKeys.GeneralErrorMsg;
        }
        else if(status == StatusCode.STATUS_CONNECTION_ERROR){
            key = ResourceKeys.DvblinkConnectionErrorMsg;
        }
        else if(status == StatusCode.STATUS_UNAUTHORISED){
            key = ResourceKeys.UnauthorisedErrorMsg;
        }
        else if( status == StatusCode.STATUS_INVALID_PARAM
                || status == StatusCode.STATUS_NOT_IMPLEMENTED
                || status == StatusCode.STATUS_ERROR )
        {
            key = ResourceKeys.GeneralErrorMsg;
        }
        else if(status == StatusCode.STATUS_PRODUCT_NOT_ACTIVATED){
            key = ResourceKeys.ProductNotActivated;
        }
        else if(status == StatusCode.STATUS_NO_FREE_TUNER){
            key = ResourceKeys.NoFreeTuner;
        }
        else{
            key = ResourceKeys.GeneralErrorMsg;
        }

        // translate returns the key itself when the selected language has no entry for it.
        return translate( key );
    }
}
