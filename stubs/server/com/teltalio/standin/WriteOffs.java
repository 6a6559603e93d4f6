package com.teltalio.standin;

import java.util.Map;

/** Coupon write-off: the merchant's RSA key, verification and records. */
final class WriteOffs {

    private WriteOffs() {
    }

    static void routes(Platform p, Map<String, StandInServer.Endpoint> r) {
    }
}
