/*
 * Holds the server base URL and the names of the custom request headers that Api adds.
 */
package com.jalnotra.express.network;

public class Constants {

    private static final String API_ADDRESS_DEBUG = "http://203.0.113.10:6006/",
            API_ADDRESS_PRODUCTION = "https://api.service.example/";

    // The system property "express.api.address" points the app at another server, e.g. one on this machine.
    public static final String API_ADDRESS = System.getProperty("express.api.address", API_ADDRESS_PRODUCTION);

    /**
     * Header names that the interceptor in Api uses.
     */
    public static final String HEADER_X_TOKEN = "X-Token";

    public static final String HEADER_X_VERSION_CODE = "X-Version-Code";
}
