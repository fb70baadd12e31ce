/*
 * Parses a JSON response stream into a DynamicBeaconOneTimeValidation that holds only the string
 * under the "judge" key, and turns stream-read or JSON errors into TransformException.
 */
package com.quarelor.sdk.repositories.transformer;

import com.quarelor.sdk.model.DynamicBeaconOneTimeValidation;
import com.quarelor.sdk.utils.BitterUtil;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Transform from InputStream to DynamicBeaconOneTimeValidation
 * throws TransformException when failed to transform
 */
public class DynamicBeaconValidationTransformer implements Transformer<InputStream, DynamicBeaconOneTimeValidation> {

    @Override
    public DynamicBeaconOneTimeValidation transform(InputStream input) throws TransformException {
        try {
            String responseJson = BitterUtil.convertToString(input);
            JSONObject object = new JSONObject(responseJson);
            // getString throws JSONException when "judge" is absent, so a missing key surfaces as
            // a TransformException rather than a null judge.
            String judge = object.getString("judge");
            return new DynamicBeaconOneTimeValidation(judge);
        } catch (IOException | JSONException e) {
            throw new TransformException(e);
        }
    }
}
