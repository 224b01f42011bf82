package com.miribex.utils;

/**
 * Measures one load pass of a placement, from startLoad to endLoad, and sends it to Flurry as
 * "<kind>_<network>_load_time" with the placement as key and "succ_<s>s" or "fail_<s>s" as value.
 * Each pass is sent once.
 */
public class AdLoadTimeFlurryPoint {
    private final String adKind;
    private final String network;
    private final String partname;
    private long startTime;

    public AdLoadTimeFlurryPoint(String adKind, String network, String partname) {
        this.adKind = adKind;
        this.network = network;
        this.partname = partname;
    }

    public void startLoad() {
        startTime = System.currentTimeMillis();
    }

    public void endLoad(boolean success) {
        if (startTime <= 0) {
            return;
        }
        long seconds = (System.currentTimeMillis() - startTime) / 1000;
        startTime = 0;
        AdFlurryPointUtil.sendFlurryPoint(adKind + "_" + network + "_load_time", partname,
                (success ? "succ_" : "fail_") + seconds + "s");
    }
}
