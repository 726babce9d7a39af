/*
 * Stand-in for the AATKit ad SDK: data of a VAST video ad (never delivered by the stand-in).
 */
package com.intentsoftware.addapptr.ad;

public class VASTAdData {
}
