// Stand-in for Gemius AdOcean's settings (an ad service that can't be reached here).
package com.gemius.sdk.adocean;

public class AdOceanConfig {
    public static String emitterHost;

    public static void setEmitterHost(String host) {
        emitterHost = host;
    }

    public static void setBaseUrl(String url) {
    }
}
