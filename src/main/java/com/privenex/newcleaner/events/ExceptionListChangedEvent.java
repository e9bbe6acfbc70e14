/*
 * Empty marker type with no data; its class alone is the signal.
 */
package com.privenex.newcleaner.events;

public class ExceptionListChangedEvent {
}
