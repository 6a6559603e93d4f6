package com.teltalio.standin;

import java.util.Map;

/** QR code collection: the payer's page behind OPCURL/union/OCP/<customerID>/<pid>/.aspx. */
final class QrPay {

    private QrPay() {
    }

    static void routes(Platform p, Map<String, StandInServer.Endpoint> r) {
    }
}
