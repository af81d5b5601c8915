// A stand-in for Didomi's Regulation (io.didomi.sdk:android), which can't be had here.
package io.didomi.sdk;

public enum Regulation { GDPR, CCPA, NONE }
