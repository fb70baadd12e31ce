package com.quarelor.sdk.service.scanner;

import android.annotation.TargetApi;
import android.content.Context;

import androidx.annotation.NonNull;

/**
 * The scanner from Android 7 on, where the Lollipop scanner's cycles serve.
 */
@TargetApi(24)
class BeaconScannerNougat extends BeaconScannerLollipop {
    public BeaconScannerNougat(@NonNull Context context) {
        super(context);
    }
}
