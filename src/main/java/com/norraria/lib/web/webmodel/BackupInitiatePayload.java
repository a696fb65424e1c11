/*
 * Has no fields, so it carries no values of its own.
 */
package com.norraria.lib.web.webmodel;

public class BackupInitiatePayload {
}
