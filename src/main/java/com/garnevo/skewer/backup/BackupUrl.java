package com.garnevo.skewer.backup;

import com.github.gfx.static_gson.annotation.JsonSerializable;

/**
 * Carries the storage request URL and user ID returned by the backup URL endpoints; only the URL
 * has a getter.
 */
@JsonSerializable
public class BackupUrl {

    String requestUrl;

    String userId;

    public String getRequestUrl() {
        return requestUrl;
    }

}
