// Stand-in for Firebase: a project's settings.
package com.google.firebase;

import java.util.HashMap;
import java.util.Map;

public final class FirebaseOptions {
    private final Map<String, String> values;

    private FirebaseOptions(Map<String, String> values) { this.values = values; }

    public String getApiKey() { return values.get("apiKey"); }

    public static final class Builder {
        private final Map<String, String> values = new HashMap<>();

        private Builder set(String key, String value) {
            values.put(key, value);
            return this;
        }

        public Builder setApplicationId(String value) { return set("applicationId", value); }
        public Builder setDatabaseUrl(String value) { return set("databaseUrl", value); }
        public Builder setApiKey(String value) { return set("apiKey", value); }
        public Builder setStorageBucket(String value) { return set("storageBucket", value); }
        public Builder setGcmSenderId(String value) { return set("gcmSenderId", value); }

        /**
         * Built options share the builder's map, so later setter calls change them; Firebase's
         * options are immutable.
         */
        public FirebaseOptions build() { return new FirebaseOptions(values); }
    }
}
