package com.teltalio.standin;

import java.util.Map;

/** Merchant registration: agreements, activation codes, photos, regist, banks, provinces and cities, bindBankCard. */
final class Registration {

    private Registration() {
    }

    static void routes(Platform p, Map<String, StandInServer.Endpoint> r) {
    }
}
