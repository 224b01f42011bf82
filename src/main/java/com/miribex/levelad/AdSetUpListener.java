package com.miribex.levelad;

import java.util.List;

/**
 * Receives a placement's id list once it has been built off the main thread; the list may be null.
 */
public interface AdSetUpListener {
    void onAdSetUpFinish(List<LevelAdIdsBuild.IdsInfo> idList);
}
