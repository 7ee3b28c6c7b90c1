// Stand-in for Play services: the options of each API it was built with.
package com.google.android.gms.common.api;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult connectionResult);
    }

    private final Map<Api<?>, Object> options = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <O> O getApiOptions(Api<O> api) { return (O) options.get(api); }

    public static final class Builder {
        private final GoogleApiClient client = new GoogleApiClient();

        /**
         * The context is ignored in this stub; the real builder uses it.
         */
        public Builder(Context context) { }

        public <O> Builder addApi(Api<O> api, O options) {
            client.options.put(api, options);
            return this;
        }

        public GoogleApiClient build() { return client; }
    }
}
