/*
 * Record filter choices that WriteOffManager turns into status codes for queries.
 */
package com.teltalio.customer.writeoff;

public enum  RecordType {

    SUCCESS, ERROR, ALL
}
