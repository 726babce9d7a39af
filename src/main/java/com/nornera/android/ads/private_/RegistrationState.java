/*
 * States of one viewability URL: idle, in flight, succeeded or failed.
 */
package com.nornera.android.ads.private_;

enum RegistrationState {
  REGISTERED,
  UNREGISTERED,
  REGISTERING,
  FAILURE
}
