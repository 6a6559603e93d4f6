/*
 * Names the withdrawal destination the screen shows: Wechat, ALi or BankCard.
 */
package com.teltalio.customer.account.extraction;

public enum ShowAuthType {
    Wechat,
    ALi,
    BankCard;
}
