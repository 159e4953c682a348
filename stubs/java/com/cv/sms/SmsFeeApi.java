package com.cv.sms;

import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the operator's SMS billing SDK, which cannot be had. It sends nothing: a request
 * is answered unpaid, by throwing, unless a test's own call has set paid. No start, setting or
 * game code sets it.
 */
public abstract class SmsFeeApi extends MIDlet {
    public static boolean paid = false;

    /**
     * Asks for the fee item (for example "0001") at the given price in yuan; returns only when the
     * fee is paid.
     */
    public void a(String feeItem, int price) throws Exception {
        System.out.println("SmsFeeApi fee " + feeItem + " price " + price + (paid ? " paid" : " unpaid"));
        if (!paid) {
            throw new Exception("fee " + feeItem + " unpaid");
        }
    }
}
