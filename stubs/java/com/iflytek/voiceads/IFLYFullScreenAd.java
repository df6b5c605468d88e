package com.iflytek.voiceads;

/**
 * Stand-in for the iFlytek ad SDK's full-screen ad (the SDK cannot be had).
 * The app only declares a field of this type, so it has no members.
 */
public class IFLYFullScreenAd {
}
