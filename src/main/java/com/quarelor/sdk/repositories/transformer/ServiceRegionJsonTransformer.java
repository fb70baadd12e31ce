/*
 * Turns a JSON response stream into a ServiceRegion. The text is logged, its resultCode is stored
 * as the tag and must equal "BTR100", and then each entry of the "regions" array becomes a
 * RegionModel. Read errors and JSON errors, including any missing required key, become
 * TransformException.
 */
package com.quarelor.sdk.repositories.transformer;

import com.quarelor.sdk.model.RegionModel;
import com.quarelor.sdk.model.ServiceRegion;
import com.quarelor.sdk.utils.BitterUtil;
import com.quarelor.sdk.utils.LogManager;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceRegionJsonTransformer implements Transformer<InputStream, ServiceRegion> {

    @Override
    public ServiceRegion transform(InputStream input) throws TransformException {
        String responseJson;
        try {
            responseJson = BitterUtil.convertToString(input);
        } catch (IOException e) {
            throw new TransformException(e);
        }

        LogManager.d(responseJson);

        try {
            JSONObject object = new JSONObject(responseJson);
            ServiceRegion serviceStatus = new ServiceRegion();

            String resultCode = object.getString("resultCode");
            serviceStatus.setTag(resultCode);

            // Any other result code aborts the whole transform, and the tag set just above is lost
            // with the discarded object.
            if (!resultCode.equals("BTR100")) {
                throw new TransformException("API Response Json Result Code was not 'BTR100'."
                        + "Request was failed.");
            }

            JSONArray regions = object.getJSONArray("regions");
            int numOfRegions = regions.length();
            List<RegionModel> regionModelList = new ArrayList<>(numOfRegions);
            for (int i = 0; i < numOfRegions; i++) {
                JSONObject item = regions.getJSONObject(i);
                RegionModel regionModel = new RegionModel();
                // regionID, UUID, regionType and beaconType are required: one missing key in any
                // entry fails the whole response through the outer JSONException handler.
                regionModel.setRegionId(item.getString("regionID"));
                regionModel.setUuid(item.getString("UUID"));
                regionModel.setManagedRegionType(item.getInt("regionType"));
                regionModel.setBeaconType(item.getInt("beaconType"));
                // The two timestamps are optional and share one ParseException handler, so a bad
                // registTime is logged and skips lastUpdate, while the region is still added to
                // the list.
                try {
                    if (item.has("registTime")) {
                        regionModel.setRegisterTime(BitterUtil.str2Date(item.getString("registTime"), null));
                    }
                    if (item.has("lastUpdate")) {
                        regionModel.setLastUpdate(BitterUtil.str2Date(item.getString("lastUpdate"), null));
                    }
                } catch (ParseException e) {
                    LogManager.e("Json DateParseError", e);
                }

                regionModelList.add(regionModel);
            }

            serviceStatus.setRegions(regionModelList);

            return serviceStatus;
        } catch (JSONException e) {
            throw new TransformException(e);
        }
    }
}
