/*
 * Maps numeric order states from the server to three outcomes: 2 is Processing, 4 is Complete, and
 * 3, 5, 7 and 9 are TPFail.
 */
package com.teltalio.customer.enty.order;

public enum OrderState {
    Processing,TPFail,Complete;

    public static OrderState getOrderState(int state) {

        // This starting value makes every unlisted code, such as 0, 6 or 8, fall back to TPFail.
        OrderState type = TPFail ;
        switch(state)
        {
            case 2:
                //订单处理中
                type = Processing;
                break;
            case 3:
                type = TPFail;
                break;
            case 4:
                //订单处理成功
                type = Complete;
                break;
            case 5:
                type = TPFail;
                break;
            case 7:
                type = TPFail;
                break;
            case 9:
                type = TPFail;
                break;
            default:
                break;
        }
        return type;
    }
}
