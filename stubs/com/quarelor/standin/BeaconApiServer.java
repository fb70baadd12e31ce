/*
 * Stand-in for the beacon SDK's region and validation server (not here): a small HTTP server on
 * 127.0.0.1 answering BeaconTriggerProvider/ServiceRegion, OnetimeValidationServer/ValidateBeacon
 * and BeaconTriggerProvider/MonitoringEvent from the regions and beacons a run gives it. The SDK
 * reaches it through the system property quarelor.api.url.
 */
package com.quarelor.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BeaconApiServer {
    private final HttpServer server;
    private final List<String[]> regions = new ArrayList<String[]>();
    private final Set<String> validBeacons = new HashSet<String>();
    private final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
    private volatile boolean failing = false;

    public BeaconApiServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/BeaconTriggerProvider/ServiceRegion", exchange -> {
            String beaconType = query(exchange).get("_btype");
            StringBuilder json = new StringBuilder("{\"resultCode\":\"BTR100\",\"regions\":[");
            synchronized (regions) {
                String separator = "";
                for (String[] region : regions) {
                    if (region[3].equals(beaconType)) {
                        json.append(separator).append("{\"regionID\":\"").append(region[0]).append("\",\"UUID\":\"").append(region[1])
                                .append("\",\"regionType\":").append(region[2]).append(",\"beaconType\":").append(region[3]).append('}');
                        separator = ",";
                    }
                }
            }
            respond(exchange, json.append("]}").toString());
        });
        server.createContext("/OnetimeValidationServer/ValidateBeacon", exchange -> {
            Map<String, String> query = query(exchange);
            boolean valid = validBeacons.contains(query.get("_mj") + "/" + query.get("_mn"));
            respond(exchange, "{\"judge\":\"" + (valid ? "Valid" : "Invalid") + "\"}");
        });
        server.createContext("/BeaconTriggerProvider/MonitoringEvent", exchange -> {
            synchronized (events) {
                events.add(query(exchange));
            }
            respond(exchange, "{}");
        });
    }

    /** Starts serving; the returned base URL goes to the system property quarelor.api.url. */
    public String start() {
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** A server region: its id, UUID, managed region type and beacon type. */
    public void addRegion(String regionId, String uuid, int managedRegionType, int beaconType) {
        synchronized (regions) {
            regions.add(new String[] {regionId, uuid, String.valueOf(managedRegionType), String.valueOf(beaconType)});
        }
    }

    /** A beacon whose one-time validation is "Valid". */
    public void addValidBeacon(int major, int minor) {
        validBeacons.add(major + "/" + minor);
    }

    /** Whether every request fails with status 500. */
    public void setFailing(boolean fail) {
        failing = fail;
    }

    /** The query parameters of each monitoring event received. */
    public List<Map<String, String>> getEvents() {
        synchronized (events) {
            return new ArrayList<Map<String, String>>(events);
        }
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> params = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private void respond(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(failing ? 500 : 200, failing ? -1 : bytes.length);
        if (!failing) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }
}
