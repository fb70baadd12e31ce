/*
 * Declares the advertising-id value type. advertisingId is only assignable from this package, so
 * it stays null unless set there.
 */
package com.quarelor.sdk.repositories;

public interface IAdvertisingIdRepository {

    class AdvertisingIdParam {
        String advertisingId;

        public String getAdvertisingId() {
            return advertisingId;
        }
    }
}
