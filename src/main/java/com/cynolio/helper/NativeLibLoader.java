/*
 * Loads a native library by its plain name and falls back to ABI-suffixed builds of it when that
 * fails, throwing UnsatisfiedLinkError only if every attempt fails.
 */
package com.cynolio.helper;

import android.os.Build;

public class NativeLibLoader {

    public static void loadLibraryWithAbi(String name) throws UnsatisfiedLinkError {
        boolean successfully = false;
        try {
            System.loadLibrary(name);
            successfully = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        if (successfully) {
            return;
        }
        // Candidate ABIs come from SUPPORTED_ABIS on API 21 and up, otherwise the single CPU_ABI.
        // For "foo" on a device listing arm64-v8a then armeabi-v7a, the order tried is foo,
        // foo_arm64-v8a, then foo_armeabi-v7a.
        String[] abis = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            abis = Build.SUPPORTED_ABIS;
        }
        if (abis == null) {
            abis = new String[]{Build.CPU_ABI};
        }
        for (String abi : abis) {
            try {
                System.loadLibrary(name + "_" + abi);
                successfully = true;
            } catch (UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
            if (successfully) {
                return;
            }
        }
        // Last resort on any device. Only this failure is thrown; earlier ones are just printed.
        try {
            System.loadLibrary(name + "_armeabi-v7a");
        } catch (UnsatisfiedLinkError e) {
            throw new UnsatisfiedLinkError("Can not load " + name + " library. \n");
        }
    }
}
