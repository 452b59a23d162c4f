package com.ralsadex.adsdk.info;

/**
 * One intent extra of the default click target (defaultLdp); the same key, value and type.
 */
public class DefaultExtraInfo extends AdClickExtraInfo {
}
