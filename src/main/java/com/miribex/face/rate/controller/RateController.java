/*
 * Applies the remote rating config to the stored counters to decide whether a prompt should
 * appear. isShowRate checks, in order, a random percentage gate, a user-group rule based on launch
 * count, and a list of share counts at which to show; all three must pass.
 */
package com.miribex.face.rate.controller;

import androidx.annotation.NonNull;

import java.util.Random;

public class RateController {
    private final RateUtil mRateUtil;
    private static RateController _instance;

    private RateController(RateUtil rateUtil) {
        mRateUtil = rateUtil;
    }

    public static RateController getInstance(@NonNull RateUtil rateUtil) {
        if (_instance == null) {
            _instance = new RateController(rateUtil);
        }
        return _instance;
    }

    private boolean isRateOn(@NonNull RateParamBean param) {
        long percent = param.getV2rate_rate();
        if (percent == 0) {
            return false;
        }

        if (percent == 100) {
            return true;
        }

        Random random = new Random();
        // Draws 1 to 99; with v2rate_rate 30 the gate passes when the draw is at most 30, i.e. 30
        // of the 99 values. Values 0 and 100 skip the draw.
        int r = random.nextInt(99) + 1;
        return (percent >= r);
    }

    private boolean isRateReachTime(@NonNull RateParamBean param) {
        int enterShareTimes = mRateUtil.getEnterShareActivityTimes();
        String[] configTimes = param.getV2rate_show_time().split(",");
        // Splitting an empty string yields one empty element, not zero, so the trim check is what
        // rejects a blank list.
        if (configTimes.length == 0 || param.getV2rate_show_time().trim().isEmpty()) {
            return false;
        }

        for (String configTime : configTimes) {
            // Needs exact equality: "2, 5" with a share count of 5 passes, with 6 it does not.
            if (Integer.parseInt(configTime.trim()) == enterShareTimes) {
                return true;
            }
        }

        return false;
    }

    private boolean isRateUser(@NonNull RateParamBean param) {
        long rateUser = param.getV2rate_user();
        int enterCount = mRateUtil.getEnterAppTimes();

        // Codes 1 and 2 mean exactly the first or second launch; 101 and 201 mean at least that
        // many. Any other code fails.
        if (rateUser == 1 && enterCount == 1) {
            return true;
        }

        if (rateUser == 101 && enterCount >= 1) {
            return true;
        }

        if (rateUser == 2 && enterCount == 2) {
            return true;
        }

        return rateUser == 201 && enterCount >= 2;
    }

    public boolean isShowRate(@NonNull RateParamBean param) {
        if (!isRateOn(param)) {
            return false;
        }

        if (!isRateUser(param)) {
            return false;
        }

        return isRateReachTime(param);
    }
}
