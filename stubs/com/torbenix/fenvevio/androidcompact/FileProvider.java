package com.torbenix.fenvevio.androidcompact;

/**
 * Stand-in for the renamed copy of the support library's FileProvider: it hands on to the served
 * androidx.core FileProvider, which reads the android.support.FILE_PROVIDER_PATHS meta-data.
 */
public class FileProvider extends androidx.core.content.FileProvider {
}
