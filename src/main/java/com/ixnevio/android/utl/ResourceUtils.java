package com.ixnevio.android.utl;

/**
 * The service's name for the app's resource lookup by name.
 */
public class ResourceUtils extends com.ixnevio.gamecenter.utl.ResourceUtils {
}
