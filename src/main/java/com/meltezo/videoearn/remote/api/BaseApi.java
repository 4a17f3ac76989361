/*
 * Joins an endpoint path to the API host, or, through altUrl, to the web host.
 */
package com.meltezo.videoearn.remote.api;

import com.meltezo.videoearn.helper.EnvConfig;

class BaseApi {

    static String url(String api) {
        return EnvConfig.getApiHost() + api;
    }

    static String altUrl(String api) {
        return EnvConfig.getWebHost() + api;
    }

}
