package com.galnotra.mate;

import org.junit.rules.ExternalResource;

import java.net.ServerSocket;

/**
 * Sends every proxied HTTP(S) request of a test to a closed local port, so the Flickr and Facebook
 * calls fail at once instead of reaching the internet. Local addresses are not proxied.
 */
public class ClosedNetwork extends ExternalResource {

    @Override
    protected void before() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        for (String p : new String[]{"http", "https"}) {
            System.setProperty(p + ".proxyHost", "127.0.0.1");
            System.setProperty(p + ".proxyPort", String.valueOf(port));
        }
    }

    @Override
    protected void after() {
        for (String p : new String[]{"http", "https"}) {
            System.clearProperty(p + ".proxyHost");
            System.clearProperty(p + ".proxyPort");
        }
    }
}
