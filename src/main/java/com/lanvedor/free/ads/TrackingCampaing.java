/*
 * Declares an empty public class with no fields or methods.
 */
package com.lanvedor.free.ads;

public class TrackingCampaing {
}
