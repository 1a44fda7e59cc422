/*
 * Queries installed products and runs product or trial activation through a DeviceService that
 * reports back to this object as its DataCallback. A request method runs only when a connection
 * exists and the state is idle. It shows progress, records which reply it awaits and sends the
 * call. onData and onStatus both move to the UI thread. There onData dispatches on that state to a
 * handler, which returns to idle and passes a typed result to an empty protected hook. onStatus
 * just returns to idle and shows the status message.
 */
package com.bravara.tvmosaic;

import android.util.Log;
import android.widget.Toast;

import com.bravara.dvblink_common.ActivateProduct;
import com.bravara.dvblink_common.ActivateProductResponse;
import com.bravara.dvblink_common.ActivateProductTrial;
import com.bravara.dvblink_common.DataCallback;
import com.bravara.dvblink_common.DeviceService;
import com.bravara.dvblink_common.InstalledProducts;
import com.bravara.dvblink_common.ServerSettings;
import com.bravara.dvblink_common.StatusCode;

class ProductActivationProvider implements DataCallback
{
    private static final String logTag = "ProductSettingsProvider";

    /**
     * The request methods require STATE_IDLE, which only a successful constructor sets, so
     * STATE_NONE leaves every request method inert.
     */
    private static int STATE_NONE = -1;
    private static int STATE_IDLE = 1000;
    private static int STATE_INSTALLED = 1001;
    private static int STATE_ACTIVATE = 1002;
    private static int STATE_TRIAL = 1003;

    private int state = STATE_NONE;
    private StatusCode lastStatus = StatusCode.STATUS_OK;

    /**
     * Reply stored by onData, read by the handler on the UI thread and then cleared.
     */
    private Object pendingResult = null;

    private DeviceService connection;
    private BaseActivity host = null;

    /**
     * If DeviceService construction throws, connection stays null and every request method becomes
     * a no-op.
     */
    public ProductActivationProvider(BaseActivity parent_activity, ServerSettings settings, String dataFilter){
        host = parent_activity;
        try {
            connection = new DeviceService(settings, this);
            connection.setDataFilter(dataFilter);
            state = STATE_IDLE;
        } catch (Exception ex) {
            connection = null;
            Log.e(logTag, "Init", ex);
        }
    }

    /**
     * Passes null to onInstalledProducts when the reply is not an InstalledProducts.
     */
    private void processInstalledProducts() {
        try {
            state = STATE_IDLE;
            host.showOrHideProgress(false);

            InstalledProducts res = null;
            if (pendingResult instanceof InstalledProducts) {
                res = (InstalledProducts)pendingResult;
            }

            onInstalledProducts(res);
        } catch (Exception ex) {
            Log.e(logTag, "processInstalledProducts", ex);
        }
    }

    /**
     * Defaults to ERROR when the reply is not an ActivateProductResponse; the trial handler
     * follows the same rule.
     */
    private void processActivateProduct() {
        try {
            state = STATE_IDLE;
            host.showOrHideProgress(false);

            ActivateProductResponse.ActivationResult res = ActivateProductResponse.ActivationResult.ERROR;
            if (pendingResult instanceof ActivateProductResponse) {
                res = ((ActivateProductResponse)pendingResult).getXStream();
            }

            onActivated(res);
        } catch (Exception ex) {
            Log.e(logTag, "processActivateProduct", ex);
        }
    }

    private void processActivateProductTrial() {
        try {
            state = STATE_IDLE;
            host.showOrHideProgress(false);

            ActivateProductResponse.ActivationResult res = ActivateProductResponse.ActivationResult.ERROR;
            if (pendingResult instanceof ActivateProductResponse) {
                res = ((ActivateProductResponse)pendingResult).getXStream();
            }

            onTrialActivated(res);
        } catch (Exception ex) {
            Log.e(logTag, "processActivateProductTrial", ex);
        }
    }

    protected void loadInstalledProducts(){
        if ((connection != null) &&
                (state == STATE_IDLE)) {
            host.showOrHideProgress(true);
            state = STATE_INSTALLED;
            connection.getInstalledProducts();
        }
    }

    /**
     * Requests a trial activation for the product; STATE_TRIAL routes the reply to
     * onTrialActivated.
     */
    protected void activateProduct(String product){
        if ((connection != null) &&
                (state == STATE_IDLE)) {
            host.showOrHideProgress(true);
            state = STATE_TRIAL;
            connection.activateProductTrial(new ActivateProductTrial(product));
        }
    }

    /**
     * Sends the product id with three serial parts; the reply goes to onActivated.
     */
    protected void activateWithCredentials(String productId, String serial1, String serial2, String serial3) {
        if ((connection != null) &&
                (state == STATE_IDLE)) {
            host.showOrHideProgress(true);
            state = STATE_ACTIVATE;
            connection.activateProduct(new ActivateProduct(productId, serial1, serial2, serial3));
        }
    }

    protected void onInstalledProducts(InstalledProducts products) {}

    protected void onActivated(ActivateProductResponse.ActivationResult result) {}

    protected void onTrialActivated(ActivateProductResponse.ActivationResult result) {}

    /**
     * A failure calls none of the result hooks. It only returns to idle, hides progress, and shows
     * the message when host.settings is set.
     */
    @Override
    public void onStatus(String source, final StatusCode status) {
        lastStatus = status;
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                state = STATE_IDLE;
                host.showOrHideProgress(false);
                if (host.settings != null){
                    String s = String.format("%s", host.settings.getStatusMessage(lastStatus));
                    Toast.makeText(host,s,Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * A reply that arrives while idle, or after a failed construction, throws on the UI thread.
     */
    @Override
    public void onData(String source, Object data) {
        pendingResult = data;
        host.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(state == STATE_INSTALLED){
                    processInstalledProducts();
                } else if (state == STATE_ACTIVATE) {
                    processActivateProduct();
                } else  if (state == STATE_TRIAL) {
                    processActivateProductTrial();
                } else {
                    throw new RuntimeException("unknown state");
                }
                pendingResult = null;
            }
        });
    }
}
