/*
 * Shared numeric limits and timings, exposed as implicitly static final interface constants.
 */
package com.cynolio.service.config;

public interface ServiceLimits {
    int maxGroupMembers = 20;
    int protocolMagic = 0x1234;
    int timeoutMillis = 2 * 1000;

    int maxRetries = 10;
    int batchSize = 100;
    int reconnectDelayMillis = 500;
    int pageCount = 3;
    int heartbeatSeconds = 120;
}
