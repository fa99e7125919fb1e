/*
 * One constant, whose name() AdLoader passes to each BannerAd.
 */
package com.mivorio.dev709062.app904072.ads;

/**
 * Where on a screen an ad is shown.
 */
public enum AdPlacement
{
    CONTENT
}
