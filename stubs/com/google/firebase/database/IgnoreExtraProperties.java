// Stand-in for Firebase Realtime Database: on a class, stored keys that match no property of
// the class are skipped silently when the in-process mapper reads it (otherwise a warning is logged).
package com.google.firebase.database;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface IgnoreExtraProperties {
}
