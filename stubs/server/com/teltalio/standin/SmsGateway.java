package com.teltalio.standin;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in SMS gateway of the platform (not a real one): instead of texting a phone it prints
 * each code to the server's log and keeps the last code per phone number.
 */
public final class SmsGateway {

    private final Map<String, String> codes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();

    /** Makes a six-digit code for the phone, logs it and returns it. */
    public synchronized String send(String mobilePhone, String purpose) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobilePhone, code);
        StandInServer.log("SMS to " + mobilePhone + " (" + purpose + "): 验证码 " + code);
        return code;
    }

    /** True when code is the phone's last code; a matching code is used up. */
    public synchronized boolean check(String mobilePhone, String code) {
        String sent = codes.get(mobilePhone);
        if (sent != null && sent.equals(code)) {
            codes.remove(mobilePhone);
            return true;
        }
        return false;
    }

    /** The phone's last unused code, or null. */
    public synchronized String lastCode(String mobilePhone) {
        return codes.get(mobilePhone);
    }
}
