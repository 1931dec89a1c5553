/*
 * Names the kinds of event or mode that the program's features can refer to.
 */
package com.example.ayurnew.Utils;

public enum Feature {
    SMS, CALL, NOTIFICATION, TEST, SMS_TEST, NON_STOP, SOS
}
