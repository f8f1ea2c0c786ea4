// Stand-in for the googledirection library's GoogleDirection: starts a route request answered on this machine.
package com.akexorcist.googledirection;

import com.akexorcist.googledirection.request.DirectionRequest;

public final class GoogleDirection {
    public static DirectionRequest withServerKey(String serverKey) {
        return new DirectionRequest();
    }
}
