package com.google.android.gms.cast.internal;

/**
 * Stand-in for a value class of the cast library; no members are used.
 */
public class zzy {
}
