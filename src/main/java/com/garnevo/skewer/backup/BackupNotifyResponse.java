/*
 * Holds the user ID returned by the backup notify endpoint, which is read from the key user_id.
 */
package com.garnevo.skewer.backup;

import com.github.gfx.static_gson.annotation.JsonSerializable;

@JsonSerializable
class BackupNotifyResponse {

    String userId;

    public BackupNotifyResponse() {
    }

    public String getUserId() {
        return userId;
    }
}
