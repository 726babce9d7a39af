/*
 * Stand-in for the AATKit ad SDK: the networks an ad can come from (only those the app tests).
 */
package com.intentsoftware.addapptr;

public enum AdNetwork {
    ADMOB,
    DFP
}
