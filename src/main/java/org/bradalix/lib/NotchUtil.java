package org.bradalix.lib;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.lang.reflect.Method;

abstract class NotchUtil {
    /**
     * Cached {width, height} in pixels. It is null until the first size getter runs; after that
     * every getter returns it as it stands.
     */
    private static int[] notchSize = null;
    /**
     * Known models get a maximum screen height. A notch is reported only when height is above
     * maxHeight - 10 and the cached notch height is nonzero. Example: model xt1941-2 gives 1520,
     * so height 1510 returns false, while 1520 goes on to the cache, which holds height 62 if this
     * getter filled it. Unknown devices keep maxHeight = height, which always passes the height
     * test and leaves the answer to the cache.
     */
    public static boolean hasNotchLenovo(Context context, int height){
        int maxHeight = height;
        try {
            String model = Build.MODEL.toLowerCase();
            if (model.contains("xt1941-2")) {
                maxHeight = 1520;
            }
            else if (model.contains("xt1943-1")) {
                maxHeight = 2246;
            }
            else {
                // Models with no matching build string fall back to the product display property.
                // The contains() tests run in order, and the first match wins.
                String display = RomInfo.getSystemProperty("ro.product.display").toLowerCase();
                if(display.contains("lenovo z5")) {
                    maxHeight = 2246;
                }
                else if(display.contains("lenovo z5 s")) {
                    maxHeight = 2340;
                }
                else if(display.contains("lenovo s5 pro")) {
                    maxHeight = 2246;
                }
                else if(display.contains("lenovo z6 pro")) {
                    maxHeight = 2340;
                }
                else {
                    maxHeight = height;
                }
            }
        } catch (Exception | Error e) {
            Log.e("xgame-log", e.toString());
            // A failure reading the model or property makes the height test pass, so the cache
            // decides.
            maxHeight = height;
        }
        boolean ret = height <= maxHeight - 10 ? false : getNotchSizeLenovo(context)[1] != 0;
        Log.i("xgame-log", "hasNotchInScreenAtLenovoOS return " + String.valueOf(ret));
        return ret;
    }

    /**
     * Stores width = right - left and height = bottom - top. Example: "100-0-400-80" yields {300,
     * 80}.
     */
    public static int[] getNotchRectFreeme(Context context){
        if(notchSize != null) return notchSize;
        notchSize = new int[] {0, 0};
        // rect is given as left-top-right-bottom
        String rect = RomInfo.readSystemProperty("ro.freeme.lcd.notch_rect");
        String[] split = rect.split("-");
        if (split != null) {
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            // Missing fields count as 0. On a parse error, fields parsed before it keep their
            // values and the rest stay 0, and width and height are still computed from them.
            try {
                left = split.length > 0 ? Integer.parseInt(split[0]) : 0;
                top = split.length > 1 ? Integer.parseInt(split[1]) : 0;
                right = split.length > 2 ? Integer.parseInt(split[2]) : 0;
                bottom = split.length > 3 ? Integer.parseInt(split[3]) : 0;
            } catch (Exception e) {
                Log.e("xgame-log", e.toString());
            }
            notchSize[0] = right - left;
            notchSize[1] = bottom - top;
        }
        return notchSize;
    }
    /**
     * Known Lenovo build models and display names map to fixed sizes. Anything else, or any
     * failure, leaves {0, 0} in the cache.
     */
    public static int[] getNotchSizeLenovo(Context context) {
        if(notchSize != null) return notchSize;
        notchSize = new int[] {0, 0};
        try {
            String model = Build.MODEL.toLowerCase();
            if (model.contains("xt1941-2")) {
                notchSize[0] = 378;
                notchSize[1] = 62;
            }
            else if (model.contains("xt1943-1")) {
                notchSize[0] = 558;
                notchSize[1] = 91;
            }
            else {
                String display = RomInfo.getSystemProperty("ro.product.display").toLowerCase();
                if(display.contains("lenovo z5")) {
                    notchSize[0] = 360;
                    notchSize[1] = 86;
                }
                else if(display.contains("lenovo z5 s")) {
                    notchSize[0] = 160;
                    notchSize[1] = 86;
                }
                else if(display.contains("lenovo s5 pro")) {
                    notchSize[0] = 528;
                    notchSize[1] = 86;
                }
                else if(display.contains("lenovo z6 pro")) {
                    notchSize[0] = 100;
                    notchSize[1] = 86;
                }
            }
        } catch (Exception | Error e) {
            Log.e("xgame-log", e.toString());
        }
        Log.i("xgame-log", "getNotchHeightAtLenovoOS " + String.valueOf(notchSize[0]) + "," + String.valueOf(notchSize[1]));
        return notchSize;
    }
    /**
     * Height comes from the platform dimen notch_height and width from notch_width, both in
     * pixels. An identifier of 0 means the resource is absent and leaves that side at 0. Only
     * Error is caught here.
     */
    public static int[] getNotchSizeAndroid(Context context){
        if(notchSize !=null) return  notchSize;
        notchSize = new int [] {0, 0};
        try  {
            int id = context.getResources().getIdentifier("notch_height", "dimen", "android");
            if (id > 0) {
                notchSize[1] = context.getResources().getDimensionPixelSize(id);
            }
            id = context.getResources().getIdentifier("notch_width", "dimen", "android");
            if (id > 0) {
                notchSize[0] = context.getResources().getDimensionPixelSize(id);
            }
        }  catch (Error e) {
        }
        return notchSize;
    }
    public static int[] getNotchSizeOppo(Context context){
        if(notchSize != null) return  notchSize;
        notchSize = new int[] {0, 0};
        try {
            String notchSpec =  RomInfo.readSystemProperty("ro.oppo.screen.heteromorphism");
            Log.i("xgame-log", "ro.oppo.screen.heteromorphism : " + notchSpec);
            // The field after the last comma is the height. The width is the number between the
            // previous ':' (or else the previous ',') and the last comma, minus the number before
            // the first comma. Examples: "378,0:702,80" gives {324, 80}, and "100,0,400,80" gives
            // {300, 80}.
            int lastComma = notchSpec.lastIndexOf(",");
            if (lastComma != -1) {
                String sHeight = notchSpec.substring(lastComma + 1);
                notchSize[1] = Integer.parseInt(sHeight);
                if (lastComma > 0) {
                    int sepIndex = notchSpec.lastIndexOf(":", lastComma - 1);
                     if (sepIndex == -1) {
                         sepIndex = notchSpec.lastIndexOf(",", lastComma - 1);
                     }
                    if (sepIndex != -1) {
                        String sRightX = notchSpec.substring(sepIndex + 1, lastComma);
                        sepIndex = notchSpec.indexOf(",");
                        if (sepIndex != -1) {
                            String sLeftX = notchSpec.substring(0, sepIndex);
                            notchSize[0] = Integer.parseInt(sRightX) - Integer.parseInt(sLeftX);
                        }
                    }
                }
                // If no positive width could be derived, it is estimated as twice the height, e.g.
                // height 80 gives width 160.
                if (notchSize[0] <= 0) {
                    notchSize[0] = notchSize[1] * 2;
                }
            }
        } catch (Exception | Error e) {
            Log.i("xgame-log", "getNotchHeightAtOppo Exception: "+ e.getMessage());
        }
        return notchSize;
    }
    /**
     * The array returned by HwNotchSizeUtil.getNotchSize replaces the cached one. A missing class
     * or method, or a failed call, leaves {0, 0}.
     */
    public static int[] getNotchSizeHuawei(Context context) {
        if(notchSize != null) return notchSize;
        notchSize = new int[] {0, 0};
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            if(hwNotchSizeUtil != null) {
                Method getNotchSize = hwNotchSizeUtil.getMethod("getNotchSize");
                notchSize = (int[]) getNotchSize.invoke(hwNotchSizeUtil);
            }
        } catch (ClassNotFoundException e) {
            Log.e("xgame-log", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("xgame-log", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("xgame-log", "getNotchSize Exception");
        }
        return notchSize;
    }
    /**
     * Applies the fixed {300, 53} only if no other getter has filled the cache first.
     */
    public static int[] getNotchSizeDefault(Context context){
        if(notchSize != null) return notchSize;
        notchSize = new int[] {300, 53};
        return notchSize;
    }
    /**
     * True only when ro.sf.lcd_height equals height and the Freeme notch width is nonzero. That
     * width comes from the shared cache, so another vendor's getter that ran first decides it.
     */
    public static boolean isNotchLcdHeight(Context context, int height){
        final int lcdHeight = RomInfo.getIntProperty("ro.sf.lcd_height");
        return lcdHeight == height && getNotchRectFreeme(context)[0] != 0;
    }
    public static boolean hasNotchHuawei(Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class hwNotchSizeUtil = classLoader.loadClass("com.huawei.android.util.HwNotchSizeUtil");
            if(hwNotchSizeUtil != null) {
                Method hasNotchInScreen = hwNotchSizeUtil.getMethod("hasNotchInScreen");
                ret = (boolean) hasNotchInScreen.invoke(hwNotchSizeUtil);
            }
        } catch (ClassNotFoundException e) {
            Log.e("xgame-log", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("xgame-log", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("xgame-log", "hasNotchInScreen Exception");
        } finally {
            // The return sits in finally, so any throwable, including one the catches do not
            // match, is discarded. ret is false unless the reflective call succeeded.
            return ret;
        }
    }
    /**
     * ro.miui.notch equal to 1 means a notch. An empty value gives false, and a non-numeric value
     * is caught and gives false.
     */
    public static boolean hasNotchMiui(Context context){
        boolean ret = false;
        try{
            String miuiNotch = RomInfo.readSystemProperty("ro.miui.notch");
            if(miuiNotch.length() != 0) {
                ret = Integer.parseInt(miuiNotch) == 1;
            }
        } catch (Exception | Error e) {
            Log.i("xgame-log","hasNotchInScreenAtMiui Exception: "+ e.getMessage());
        }
        return ret;
    }
    public static boolean hasNotchOppo(Context context){
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }
    public static boolean hasNotchVivo(Context context){
        return isVivoFeatureSupport(32, context);
    }

    /**
     * Calls FtFeature.isFeatureSupport(int) statically through reflection. A missing class or
     * method, or a throwing call, yields false.
     */
    private static boolean isVivoFeatureSupport(int feature, Context context) {
        boolean ret = false;
        try {
            ClassLoader classLoader = context.getClassLoader();
            Class ftFeature = classLoader.loadClass("android.util.FtFeature");
            if(ftFeature != null) {
                Method isFeatureSupport = ftFeature.getMethod("isFeatureSupport", int.class);
                ret = (boolean) isFeatureSupport.invoke(ftFeature, feature);
                Log.i("xgame-log", "isVivoFeatureSupport: "+ ret);
            }
        } catch (Exception | Error e) {
            ret = false;
            Log.i("xgame-log","isVivoFeatureSupport Exception: "+ e.getMessage());
        }
        return ret;
    }

}
