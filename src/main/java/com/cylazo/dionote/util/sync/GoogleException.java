/*
 * Empty checked exception thrown by the sync target's remote calls; it carries no message of its
 * own.
 */
package com.cylazo.dionote.util.sync;

public class GoogleException extends Exception {
}
