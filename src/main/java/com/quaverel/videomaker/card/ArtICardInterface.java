/*
 * A card view holder implements this to be told its card was swiped away.
 */
package com.quaverel.videomaker.card;

public interface ArtICardInterface {

  void onSwiped();
}
