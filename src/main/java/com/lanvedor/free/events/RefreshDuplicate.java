/*
 * Declares a class whose only member is an empty no-argument constructor.
 */
package com.lanvedor.free.events;

public class RefreshDuplicate {
    public RefreshDuplicate() {
    }
}
