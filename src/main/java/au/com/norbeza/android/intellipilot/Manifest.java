package au.com.norbeza.android.intellipilot;

/** Automatically generated file. DO NOT MODIFY
 *
 */
public final class Manifest {    public static final class permission {    }}
