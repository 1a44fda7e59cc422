/*
 * Writes a StartScanRequest as one child element per extras entry plus the device, each holding
 * that entry's string value. marshal copies the extras Bundle before adding the device, so the
 * request's own Bundle is not changed. The element order follows the Bundle's key set.
 */
package com.bravara.dvblink_common;

import android.os.Bundle;

import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

public class StartScanConverter implements Converter {

    @Override
    public boolean canConvert(Class clazz) {
        return clazz.equals(StartScanRequest.class);
    }

    @Override
    public void marshal(Object o, HierarchicalStreamWriter writer, MarshallingContext context) {
        StartScanRequest request = (StartScanRequest) o;
        Bundle params;
        if (request.extras == null)
            params = new Bundle();
        else
            params = (Bundle) request.extras.clone();

        // Added after the copy, so a device key already present in extras is overwritten by
        // request.device.
        params.putString(StartScanRequest.KEY_DEVICE, request.device);
        for (String s : params.keySet()) {
            writer.startNode(s);
            // getString with a default writes an empty value for keys that hold null or a
            // non-string value.
            writer.setValue(params.getString(s, ""));
            writer.endNode();
        }
    }

    @Override
    public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
        return null;
    }
}
