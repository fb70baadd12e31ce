/*
 * Holds one token string, read and written under the JSON key ev_token.
 */
package com.garnevo.skewer.token.entity;

import com.github.gfx.static_gson.annotation.JsonSerializable;

@JsonSerializable
public class EvToken {
    String evToken;
}
