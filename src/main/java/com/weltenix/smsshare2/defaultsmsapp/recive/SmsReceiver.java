/*
 * Adds nothing to SmsBaseReceiver; all receiving behaviour is inherited.
 */
package com.weltenix.smsshare2.defaultsmsapp.recive;

import sms.SmsBaseReceiver;

public class SmsReceiver extends SmsBaseReceiver {
}
