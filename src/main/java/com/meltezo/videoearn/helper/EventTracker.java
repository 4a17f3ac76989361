/*
 * Builds one analytics event: create names it, put calls add properties, and track adds shared
 * user and device fields and hands the event to the Sensors Data SDK. Each instance keeps its own
 * JSON property map, so calling track again on the same instance sends the accumulated properties
 * again.
 */
package com.meltezo.videoearn.helper;

import com.android.base.StringUtils;
import com.android.base.config.DeviceInfo;
import com.meltezo.videoearn.application.App;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;

import org.json.JSONException;
import org.json.JSONObject;

public class EventTracker {
    private JSONObject properties;
    private String eventName;

    private EventTracker(String eventName) {
        this.eventName = eventName;
        properties = new JSONObject();
    }

    static EventTracker create(String eventName) {
        return new EventTracker(eventName);
    }

    EventTracker track() {
        return trackAndFlush(false);
    }

    private EventTracker trackAndFlush(boolean flush) {
        // The common fields are added last, so a put under channel or imei, or under userId when
        // the app has one, is overwritten.
        addCommonProperties();

        SensorsDataAPI.sharedInstance(App.instance()).track(eventName, properties);

        // Only the private path can pass true; track() leaves upload timing to the SDK.
        if (flush) {
            SensorsDataAPI.sharedInstance(App.instance()).flush();// 立即上传
        }

        return this;
    }

    public EventTracker put(String key, String value) {
        // A failed put is only logged, and the builder is still returned so chaining goes on.
        try {
            properties.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public EventTracker put(String key, int value) {
        try {
            properties.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    private EventTracker addCommonProperties() {
        try {
            if (StringUtils.isNotEmpty(App.userId())) {
                properties.put("userId", App.userId());
            }
            properties.put("channel", DeviceInfo.channel);
            properties.put("imei", DeviceInfo.deviceId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }
}
