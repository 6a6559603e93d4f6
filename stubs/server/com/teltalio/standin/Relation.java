package com.teltalio.standin;

import java.util.Map;

/** Linked WeChat / Alipay accounts: auth config, relation SMS, bind, list, unbind, single user. */
final class Relation {

    private Relation() {
    }

    static void routes(Platform p, Map<String, StandInServer.Endpoint> r) {
    }
}
