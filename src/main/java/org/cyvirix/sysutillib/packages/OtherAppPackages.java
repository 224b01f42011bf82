package org.cyvirix.sysutillib.packages;

/** Package names of the apps the share page hands on to. */
public class OtherAppPackages {
    public static String instagramPackage = "com.instagram.android";
    public static String facebookPackage = "com.facebook.katana";
    public static String twitterPackage = "com.twitter.android";
}
