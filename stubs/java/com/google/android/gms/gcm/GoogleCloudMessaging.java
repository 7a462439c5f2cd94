/*
 * Stand-in for Google Cloud Messaging's client (the push service is a part of the device, a host).
 * register issues a token for the app and its sender ids and gives the same one again on later
 * calls, as the service does for an installed app; getMessageType tells the type of a received
 * push intent ("message_type" extra, a plain message when it has none).
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String... senderIds) throws IOException {
        if (senderIds.length == 0 || TextUtils.isEmpty(senderIds[0])) {
            throw new IllegalArgumentException("No senderIds");
        }
        // The service's own record of this device's registrations.
        SharedPreferences registrations = context.getSharedPreferences("gcm.standin.registrations", Context.MODE_PRIVATE);
        String key = TextUtils.join(",", senderIds);
        String token = registrations.getString(key, null);
        if (token == null) {
            token = UUID.randomUUID().toString().replace("-", "");
            registrations.edit().putString(key, token).apply();
        }
        return token;
    }

    public String getMessageType(Intent intent) {
        String type = intent.getStringExtra("message_type");
        return type != null ? type : MESSAGE_TYPE_MESSAGE;
    }
}
