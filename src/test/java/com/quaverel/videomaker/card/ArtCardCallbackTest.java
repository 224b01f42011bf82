/*
 * Tests ArtCardCallback, the ItemTouchHelper callback that treats a RecyclerView of
 * ArtCutEffectRes as a deck of cards. The first test drives a real drag through touch, which sends
 * synthetic events to rv and then draws it. It checks that the card behind grows as the top card
 * moves, that the dragged card's ArtEffectDrawable animation runs, and that after release the
 * swiped item goes to index 0. It also checks that the listener hears of the new top and
 * Card.onSwiped is counted. The second test calls onSwiped directly for decks of 3 and 6, with no
 * touch handling attached.
 */
package com.quaverel.videomaker.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.quaverel.videomaker.cutouteffect.ArtEffectDrawable;
import com.quaverel.videomaker.cutouteffect.res.ArtCutEffectRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArtCardCallbackTest {

    /**
     * A minimal holder whose onSwiped only counts calls in the test's swiped field, so the test
     * can check the callback notified the swiped holder exactly once.
     */
    class Card extends RecyclerView.ViewHolder implements ArtICardInterface {
        Card(View v) {
            super(v);
        }

        @Override
        public void onSwiped() {
            swiped++;
        }
    }

    /**
     * rv is replaced for each deck built; time starts at the current uptime and is moved forward
     * by each touch.
     */
    RecyclerView rv;
    int swiped;
    long time = SystemClock.uptimeMillis();

    /**
     * Each event is stamped 1000 ms after the previous one, with down and event time equal. The
     * RecyclerView is drawn after every event because ItemTouchHelper applies its drag offsets
     * while the RecyclerView draws; without the draw, scales and translations would not update.
     */
    void touch(int action, float x, float y) {
        time += 1000;
        MotionEvent e = MotionEvent.obtain(time, time, action, x, y, 0);
        rv.dispatchTouchEvent(e);
        e.recycle();
        rv.draw(new Canvas(Bitmap.createBitmap(rv.getWidth(), rv.getHeight(), Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void swipedCardGoesToTheBackOfTheDeck() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Red and blue frames give the card's ArtEffectDrawable two distinguishable pictures.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        Bitmap blue = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        blue.eraseColor(Color.BLUE);
        List<ArtCutEffectRes> effects = new ArrayList<>();
        // Five separate objects, so assertSame can tell which one ends up where after the
        // rotation.
        for (int i = 0; i < 5; i++) {
            effects.add(new ArtCutEffectRes());
        }
        rv = new RecyclerView(activity);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        RecyclerView.Adapter<Card> adapter = new RecyclerView.Adapter<Card>() {
            @Override
            public Card onCreateViewHolder(ViewGroup parent, int viewType) {
                // Card views stretch their drawable (FIT_XY) into 60 px high rows across the full
                // width.
                ArtEffectImageView view = new ArtEffectImageView(parent.getContext());
                view.setScaleType(ImageView.ScaleType.FIT_XY);
                view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 60));
                return new Card(view);
            }

            @Override
            public void onBindViewHolder(Card holder, int position) {
                ((ArtEffectImageView) holder.itemView).setImageDrawable(new ArtEffectDrawable(() -> new Bitmap[]{red, blue}));
            }

            @Override
            public int getItemCount() {
                return effects.size();
            }
        };
        rv.setAdapter(adapter);
        // The callback gets the list itself, which it reorders on a swipe, and reports the new top
        // through setOnItemChange.
        ArtCardCallback callback = new ArtCardCallback(rv, adapter, effects);
        List<ArtCutEffectRes> selected = new ArrayList<>();
        callback.setOnItemChange(selected::add);
        new ItemTouchHelper(callback).attachToRecyclerView(rv);
        activity.setContentView(rv);
        // Idling lays the deck out so all five children exist before any touch.
        shadowOf(Looper.getMainLooper()).idle();

        // Child 4 is position 4, the last item, which the test treats as the top card; child 3 is
        // the card right behind it.
        ArtEffectImageView topView = (ArtEffectImageView) rv.getChildAt(4);
        ArtEffectDrawable topDrawable = (ArtEffectDrawable) topView.getDrawable();
        View behind = rv.getChildAt(3);
        // The touch row is 30 px below the top card's top, the middle of its 60 px height.
        float y = topView.getTop() + 30;
        // A press at x=20 followed by moves to 40 and 60 drags the card 40 px sideways without
        // starting its animation.
        touch(MotionEvent.ACTION_DOWN, 20, y);
        touch(MotionEvent.ACTION_MOVE, 40, y);
        touch(MotionEvent.ACTION_MOVE, 60, y);
        assertFalse(topDrawable.isRunning());
        // At this offset the card behind is a quarter of the way back from its resting scale: 1 -
        // 0.75 × SCALE_GAP instead of 1 - SCALE_GAP.
        assertEquals(1 - ArtCardConfig.SCALE_GAP * 0.75f, behind.getScaleX(), 1e-4f);
        // Moving back to the starting x returns the card behind to its resting scale. The top card
        // is now selected with its animation running.
        touch(MotionEvent.ACTION_MOVE, 20, y);
        assertTrue(topView.isSelected());
        assertTrue(topDrawable.isRunning());
        assertEquals(1 - ArtCardConfig.SCALE_GAP, behind.getScaleX(), 1e-4f);
        Bitmap shot = Bitmap.createBitmap(topView.getWidth(), topView.getHeight(), Bitmap.Config.ARGB_8888);
        topView.draw(new Canvas(shot));
        // The top-left corner of the drawn card is transparent while the left edge at mid-height
        // is opaque.
        assertEquals(0, Color.alpha(shot.getPixel(0, 0)));
        assertEquals(255, Color.alpha(shot.getPixel(0, 30)));

        // Top and next are captured before the swipe, since the swipe reorders effects.
        ArtCutEffectRes top = effects.get(4);
        ArtCutEffectRes next = effects.get(3);
        // A 280 px drag to x=300 and a release complete the swipe to the right and stop the card's
        // animation.
        touch(MotionEvent.ACTION_MOVE, 300, y);
        touch(MotionEvent.ACTION_UP, 300, y);
        assertFalse(topDrawable.isRunning());
        // Gives the settle animation up to 20 steps of 50 ms of looper time for the listener to
        // fire.
        for (int i = 0; i < 20 && selected.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // The swiped top card is now at index 0, the back of the deck. The listener got the card
        // that was behind it, and the holder's onSwiped ran once.
        assertSame(top, effects.get(0));
        assertEquals(List.of(next), selected);
        assertEquals(1, swiped);
    }

    @Test
    public void aSwipeReportsTheNewTopCardForAnyDeckSize() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Two deck sizes show the rotation and the reported top follow the list's size instead of
        // a fixed count.
        for (int size : new int[]{3, 6}) {
            List<ArtCutEffectRes> effects = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                effects.add(new ArtCutEffectRes());
            }
            rv = new RecyclerView(activity);
            rv.setLayoutManager(new LinearLayoutManager(activity));
            RecyclerView.Adapter<Card> adapter = new RecyclerView.Adapter<Card>() {
                @Override
                public Card onCreateViewHolder(ViewGroup parent, int viewType) {
                    // Plain views are enough here, because onSwiped is invoked directly and
                    // nothing is dragged or drawn.
                    View view = new View(parent.getContext());
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 40));
                    return new Card(view);
                }

                @Override
                public void onBindViewHolder(Card holder, int position) {
                }

                @Override
                public int getItemCount() {
                    return effects.size();
                }
            };
            rv.setAdapter(adapter);
            ArtCardCallback callback = new ArtCardCallback(rv, adapter, effects);
            List<ArtCutEffectRes> selected = new ArrayList<>();
            callback.setOnItemChange(selected::add);
            activity.setContentView(rv);
            shadowOf(Looper.getMainLooper()).idle();
            // With a deck of n, the top is index n - 1 and the next card is n - 2; for n = 3 that
            // is indexes 2 and 1.
            ArtCutEffectRes top = effects.get(size - 1);
            ArtCutEffectRes next = effects.get(size - 2);
            callback.onSwiped(rv.findViewHolderForLayoutPosition(size - 1), ItemTouchHelper.RIGHT);
            assertSame(top, effects.get(0));
            assertEquals(List.of(next), selected);
        }
    }
}
