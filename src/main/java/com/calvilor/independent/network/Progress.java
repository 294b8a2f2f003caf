/*
 * Carries one progress update: a value out of max, with a message.
 */
package com.calvilor.independent.network;

public class Progress {
    public long max, value;
    public String msg;
}
