/*
 * Serializable base for response models; setTag discards its argument.
 */
package com.quarelor.sdk.model;

import java.io.Serializable;

public class BaseModel implements Serializable {
    public void setTag(String tag) {
    }
}
