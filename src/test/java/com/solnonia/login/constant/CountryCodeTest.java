/*
 * Builds a map from each picklist row's short code to its dial code and checks four entries,
 * including a four-digit code, so a row paired with the wrong country's dial code fails here.
 */
package com.solnonia.login.constant;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class CountryCodeTest {
    @Test
    public void picklistRowsCarryTheirCountrysDialCode() {
        Map<String, String> dial = new HashMap<>();
        for (CountryCode code : CountryCode.getCountryCodes(false)) {
            dial.put(code.getShortCode(), code.getDialCode());
        }
        assertEquals("+592", dial.get("GY"));
        assertEquals("+963", dial.get("SY"));
        assertEquals("+242", dial.get("CG"));
        assertEquals("+1809", dial.get("DO"));
    }
}
