/*
 * Wraps the list of RegionModel entries that a region response is parsed into.
 */
package com.quarelor.sdk.model;

import java.util.ArrayList;
import java.util.List;

public class ServiceRegion extends BaseModel {

    /**
     * The list starts empty rather than null. getRegions returns the stored list itself, and
     * setRegions may replace it with null.
     */
    private List<RegionModel> mRegionModels = new ArrayList<>();

    public List<RegionModel> getRegions() {
        return mRegionModels;
    }

    @Override
    public String toString() {
        return "ServiceRegion{" +
                "mRegionModels=" + mRegionModels +
                '}';
    }

    public void setRegions(List<RegionModel> regionModels) {
        mRegionModels = regionModels;
    }
}
