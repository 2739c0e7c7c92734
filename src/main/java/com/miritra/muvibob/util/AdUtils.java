package com.miritra.muvibob.util;

import com.google.android.gms.ads.AdRequest;

public class AdUtils {
    /**
     * Emulators and the listed hashed device IDs receive test ads instead of live ads. Add a
     * device by copying the ID that logcat prints, as described below.
     */
    public static AdRequest createAdRequest() {
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device. e.g.
        // "Use AdRequest.Builder.addTestDevice("ABCDEF012345") to get test ads on this device."
        return new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("B9808112877123FFF017EAC7028690CE")
                .addTestDevice("7893F524CA65217DD99E5CCAA46371F7")
                .addTestDevice("CFA071182602145946FBD99501BA77ED")
                .addTestDevice("7BC4B01A34AE6EC35013E32680E4C690")
                .addTestDevice("796B17A8650C77D64DAA5872C3C13CD3")
                .addTestDevice("E373D31FEA8B49469FCDCFADFF2F455B")
                .addTestDevice("C62E73D4870C04EB6415A23512C4F95A")
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("3392F15D20E3BECE5CC5DE8E42DEA2EB")
                .build();
    }
}
