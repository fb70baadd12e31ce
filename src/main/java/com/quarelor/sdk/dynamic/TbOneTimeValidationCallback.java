package com.quarelor.sdk.dynamic;

/**
 * Receives the result of one validation request.
 */
public interface TbOneTimeValidationCallback {

    /**
     * 1: no beacon manager, 2: region not registered, 3: beacon not found or not valid, 4: request failed.
     */
    @interface OneTimeValidationStatus {}

    void onSuccess();

    /**
     * status is one of 1 to 4, as listed on OneTimeValidationStatus.
     */
    void onFailure(@OneTimeValidationStatus int status);
}
