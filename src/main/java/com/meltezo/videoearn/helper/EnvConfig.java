package com.meltezo.videoearn.helper;

/**
 * Server hosts of each environment ("production", "test"); an unknown name falls back to production.
 */
public class EnvConfig {

    private static final String[] PRODUCTION = {"prod", "http://api.videoearn.example/", "http://web.videoearn.example/",
            "http://sensors.videoearn.example/sa?project=production", "http://mall.videoearn.example/index?userId=%s&ticket=%s"};
    private static final String[] TEST = {"test", "http://api-test.videoearn.example/", "http://web-test.videoearn.example/",
            "http://sensors.videoearn.example/sa?project=default", "http://mall-test.videoearn.example/index?userId=%s&ticket=%s"};

    private static String[] current = PRODUCTION;

    public static void setEnvironment(String env) {
        current = "test".equals(env) ? TEST : PRODUCTION;
    }

    public static String getEnvCode() {
        return current[0];
    }

    public static String getApiHost() {
        return current[1];
    }

    public static String getWebHost() {
        return current[2];
    }

    public static String getSensorsServerUrl() {
        return current[3];
    }

    /**
     * A template taking the user id and the ticket, in that order.
     */
    public static String getMallUrl() {
        return current[4];
    }
}
