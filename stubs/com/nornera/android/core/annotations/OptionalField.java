// Stand-in for the location/ads SDK core (outside code, served by no registry): a marker annotation.
package com.nornera.android.core.annotations;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.CLASS)
public @interface OptionalField {
}
