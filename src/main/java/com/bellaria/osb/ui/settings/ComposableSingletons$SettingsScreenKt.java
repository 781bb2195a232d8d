/*
 * Holds thirteen composable lambdas built once when the class loads, so every reference shares one
 * instance. Each wraps a numbered OSBScreenPart or LicenseCardPart in a ComposableLambdaImpl whose
 * first argument is its group key and whose false flag leaves it untracked.
 */
package com.bellaria.osb.ui.settings;

import androidx.compose.runtime.internal.ComposableLambdaImpl;

import com.bellaria.osb.ui.OSBScreenPart;

public abstract class ComposableSingletons$SettingsScreenKt {
    /**
     * Each field name repeats its key, with an underscore marking a negative one.
     */
    public static final ComposableLambdaImpl _lambda$_1620775714 = new ComposableLambdaImpl(-1620775714, false, new OSBScreenPart(3));
    public static final ComposableLambdaImpl _lambda$_747412193 = new ComposableLambdaImpl(-747412193, false, new OSBScreenPart(6));
    public static final ComposableLambdaImpl lambda$347118721 = new ComposableLambdaImpl(347118721, false, new OSBScreenPart(7));
    /**
     * The part number counts only within its type: LicenseCardPart(8) here and OSBScreenPart(8)
     * below are separate objects of different types.
     */
    public static final ComposableLambdaImpl _lambda$_1784504298 = new ComposableLambdaImpl(-1784504298, false, new LicenseCardPart(8));
    public static final ComposableLambdaImpl lambda$1187052313 = new ComposableLambdaImpl(1187052313, false, new OSBScreenPart(8));
    public static final ComposableLambdaImpl lambda$903368386 = new ComposableLambdaImpl(903368386, false, new OSBScreenPart(9));
    public static final ComposableLambdaImpl lambda$82729071 = new ComposableLambdaImpl(82729071, false, new LicenseCardPart(9));
    public static final ComposableLambdaImpl lambda$1966590495 = new ComposableLambdaImpl(1966590495, false, new LicenseCardPart(4));
    public static final ComposableLambdaImpl _lambda$_397251167 = new ComposableLambdaImpl(-397251167, false, new LicenseCardPart(5));
    public static final ComposableLambdaImpl _lambda$_1563274522 = new ComposableLambdaImpl(-1563274522, false, new OSBScreenPart(4));
    public static final ComposableLambdaImpl _lambda$_597711705 = new ComposableLambdaImpl(-597711705, false, new OSBScreenPart(5));
    public static final ComposableLambdaImpl lambda$586875123 = new ComposableLambdaImpl(586875123, false, new LicenseCardPart(6));
    public static final ComposableLambdaImpl _lambda$_1080422031 = new ComposableLambdaImpl(-1080422031, false, new LicenseCardPart(7));
}
