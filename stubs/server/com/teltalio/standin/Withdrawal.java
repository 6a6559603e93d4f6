package com.teltalio.standin;

import java.util.Map;

/** Withdrawal: card info and deposit. */
final class Withdrawal {

    private Withdrawal() {
    }

    static void routes(Platform p, Map<String, StandInServer.Endpoint> r) {
    }
}
