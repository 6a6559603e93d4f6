// Stand-in for the card-swiper device: reports the serial number of the Pos it is given, as the
// connected swiper reads it from its hardware.
package com.teltalio.deviceservice.swiper;

import com.teltalio.model.Pos;

public class SwiperService {

    /**
     * Null when no swiper is connected (no Pos given, or a Pos without a serial).
     */
    public static String readSerial(Pos pos) {
        if (pos == null || pos.getPosSerial() == null || pos.getPosSerial().length() == 0) {
            return null;
        }
        return pos.getPosSerial();
    }
}
