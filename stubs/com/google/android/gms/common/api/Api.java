// Stand-in for Play services' Api (play-services-base): names the platform service the API needs.
package com.google.android.gms.common.api;

public final class Api {
    final String service;

    public Api(String service) {
        this.service = service;
    }
}
