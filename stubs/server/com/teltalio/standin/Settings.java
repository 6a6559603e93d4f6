package com.teltalio.standin;

import java.util.Map;

/** Settings: plugins, newest version, manual, official account, account information. */
final class Settings {

    private Settings() {
    }

    static void routes(Platform p, Map<String, StandInServer.Endpoint> r) {
    }
}
