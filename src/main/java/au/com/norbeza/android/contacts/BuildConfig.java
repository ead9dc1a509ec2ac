package au.com.norbeza.android.contacts;

/** Automatically generated file. DO NOT MODIFY */
public final class BuildConfig {
}
