package com.quaverel.videomaker.card;

/**
 * Layout of the stacked card deck: how many cards show, and how much smaller and lower each card
 * behind the top one sits.
 */
public class ArtCardConfig {
  public static final int MAX_SHOW_COUNT = 3;
  public static final float SCALE_GAP = 0.05f;
  public static final int TRANS_Y_GAP = 30;
}
