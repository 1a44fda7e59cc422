/*
 * Holds a name with a Profile request and the RecommendationsResponse received for it.
 */
package com.bravara.tvmosaic;

import com.bravara.dvblink_common.Profile;
import com.bravara.dvblink_common.RecommendationsResponse;

class ProductHolder
{
    public String name = null;
    public Profile request;
    public RecommendationsResponse response;
}
