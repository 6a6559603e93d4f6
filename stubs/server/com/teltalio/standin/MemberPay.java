package com.teltalio.standin;

import java.util.Map;

/** Member collection: scan config, member SMS and check, memberpay, micropay, queryMicropay, order detail, the payer's confirmation. */
final class MemberPay {

    private MemberPay() {
    }

    static void routes(Platform p, Map<String, StandInServer.Endpoint> r) {
    }
}
