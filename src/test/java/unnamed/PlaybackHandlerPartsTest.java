/*
 * Exercises pieces of PlaybackChannelHandler in isolation. These are the tint lists it picks for
 * AppCompat drawables under AppTheme, the cached colour filters it applies, period matching
 * against a player's timeline, the per-item timeline map it rebuilds, and how process-text
 * activity results answer waiting sessions. Timelines and players are small in-file
 * implementations that return fixed values, so each case is set up by numbers alone.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;

import androidx.core.graphics.ColorUtils;

import com.wasp.cardash_launcher.MainActivity;
import com.wasp.cardash_launcher.R;
import com.wasp.cardash_launcher.Reply;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaybackHandlerPartsTest {
    /**
     * The ARGB values these tests expect for the normal and activated control colours under
     * AppTheme.
     */
    private static final int NORMAL = 0xFF757575;
    private static final int ACTIVATED = 0xFF00897B;
    private static final int[] ENABLED = {android.R.attr.state_enabled};
    /**
     * Theme attributes in the colour lists resolve against AppTheme; applyStyle in one test does
     * not carry over, since each test gets a new instance.
     */
    private final Context context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
    private final PlaybackChannelHandler tints = new PlaybackChannelHandler(0);

    private ColorStateList tint(int drawableId) {
        return tints.getTintListForDrawable(context, drawableId);
    }

    private void assertTint(int colorId, int... drawableIds) {
        for (int drawableId : drawableIds) {
            // Compared by printed form, which lists each state spec and colour.
            assertEquals(context.getColorStateList(colorId).toString(), tint(drawableId).toString());
        }
    }

    /**
     * Scales the colour's alpha by the theme's disabledAlpha. For example, a factor of 0.5 turns
     * alpha 0xFF into round(255 × 0.5) = 128.
     */
    private int disabled(int color) {
        TypedValue alpha = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.disabledAlpha, alpha, true);
        return ColorUtils.setAlphaComponent(color, Math.round(Color.alpha(color) * alpha.getFloat()));
    }

    private static int[] colors(ColorStateList list, int[]... states) {
        // Colour 1 is the fallback for a state no entry matches, so a gap in a list shows up as 1.
        return Arrays.stream(states).mapToInt(state -> list.getColorForState(state, 1)).toArray();
    }

    @Test
    public void tintListsOfTheDrawableTables() {
        assertTint(R.color.abc_tint_edittext, R.drawable.abc_edit_text_material);
        assertTint(R.color.abc_tint_switch_track, R.drawable.abc_switch_track_mtrl_alpha);
        assertTint(R.color.abc_tint_seek_thumb, R.drawable.abc_seekbar_thumb_material);
        assertTint(R.color.abc_tint_spinner, R.drawable.abc_spinner_mtrl_am_alpha, R.drawable.abc_spinner_textfield_background_material);
        assertTint(R.color.abc_tint_default, R.drawable.abc_tab_indicator_material, R.drawable.abc_textfield_search_material);
        assertTint(R.color.abc_tint_btn_checkable, R.drawable.abc_btn_check_material, R.drawable.abc_btn_radio_material_anim);
        // A menu icon gets a single-colour list: NORMAL in every state.
        assertEquals(ColorStateList.valueOf(NORMAL).toString(), tint(R.drawable.abc_ic_menu_copy_mtrl_am_alpha).toString());
        // Null means these drawables get no tint list.
        assertNull(tint(R.drawable.abc_popup_background_mtrl_mult));
        assertNull(tint(R.drawable.abc_textfield_activated_mtrl_alpha));

        int[] focused = {android.R.attr.state_enabled, android.R.attr.state_focused};
        // Enabled gives NORMAL, enabled and focused gives ACTIVATED, and the empty state (not
        // enabled) gives NORMAL at disabled alpha.
        assertEquals(Arrays.toString(new int[] {NORMAL, ACTIVATED, disabled(NORMAL)}),
                Arrays.toString(colors(tint(R.drawable.abc_edit_text_material), ENABLED, focused, new int[0])));
    }

    @Test
    public void switchThumbTintFromAPlainOrAStatefulColour() {
        int[] checked = {android.R.attr.state_enabled, android.R.attr.state_checked};
        // A plain thumb colour: the empty state gets it at disabled alpha, checked gets ACTIVATED,
        // and enabled gets the colour itself.
        assertEquals(Arrays.toString(new int[] {disabled(0xFFF1F1F1), ACTIVATED, 0xFFF1F1F1}),
                Arrays.toString(colors(tint(R.drawable.abc_switch_thumb_material), new int[0], checked, ENABLED)));

        // When the theme's thumb colour is itself a state list, its own disabled entry 0xFFBDBDBD
        // is used instead of a computed alpha.
        context.getTheme().applyStyle(R.style.AppTheme_SwitchThumbStates, true);
        assertEquals(Arrays.toString(new int[] {0xFFBDBDBD, ACTIVATED, 0xFFF1F1F1}),
                Arrays.toString(colors(tint(R.drawable.abc_switch_thumb_material), new int[0], checked, ENABLED)));
    }

    @Test
    public void buttonTintsHighlightTheirBaseColour() {
        int[] pressed = {android.R.attr.state_enabled, android.R.attr.state_pressed};
        int[] focused = {android.R.attr.state_enabled, android.R.attr.state_focused};
        int[][] buttons = {{R.drawable.abc_btn_default_mtrl_shape, 0xFFD6D7D7},
                {R.drawable.abc_btn_borderless_material, 0}, {R.drawable.abc_btn_colored_material, 0xFFFFA000}};
        for (int[] button : buttons) {
            // Pressed and focused composite 0x33 black (51/255, 20 %) over the base. Over the
            // borderless base 0 this gives 0x33000000.
            int highlighted = ColorUtils.compositeColors(0x33000000, button[1]);
            // Disabled is always the default button colour at disabled alpha, whatever the
            // button's base colour.
            assertEquals(Arrays.toString(new int[] {disabled(0xFFD6D7D7), highlighted, highlighted, button[1]}),
                    Arrays.toString(colors(tint(button[0]), new int[0], pressed, focused, ENABLED)));
        }
    }

    @Test
    public void colorFiltersAreCachedAndGoOnAMutatedDrawable() {
        Drawable tinted = context.getDrawable(R.drawable.abc_btn_check_material);
        Drawable sibling = context.getDrawable(R.drawable.abc_btn_check_material);

        // A null mode yields the same cached filter as SRC_IN, as the next check shows.
        PlaybackChannelHandler.applyColorFilter(tinted, ACTIVATED, null);
        PlaybackChannelHandler.applyColorFilter(sibling, ACTIVATED, PorterDuff.Mode.SRC_IN);
        // Filters come from ColorFilterCache keyed by colour and mode, so equal keys share one
        // instance.
        assertSame(tinted.getColorFilter(), sibling.getColorFilter());
        assertSame(ColorFilterCache.get(ACTIVATED, PorterDuff.Mode.SRC_IN), tinted.getColorFilter());
        PlaybackChannelHandler.applyColorFilter(sibling, ACTIVATED, PorterDuff.Mode.MULTIPLY);
        assertNotSame(tinted.getColorFilter(), sibling.getColorFilter());
        // A fresh load of the same resource has no filter, so the filters went on mutated copies,
        // not on shared drawable state.
        assertNull(context.getDrawable(R.drawable.abc_btn_check_material).getColorFilter());
    }

    /** A timeline of one window whose periods have the given uids, offset and ad groups. */
    private static final class UidTimeline implements Timeline {
        final List<Object> uids;
        final long offsetUs;
        final long[] adGroupTimesUs;

        UidTimeline(long offsetUs, long[] adGroupTimesUs, Object... uids) {
            this.uids = Arrays.asList(uids);
            this.offsetUs = offsetUs;
            this.adGroupTimesUs = adGroupTimesUs;
        }

        @Override
        public boolean isEmpty() {
            return uids.isEmpty();
        }

        @Override
        public Object getUidOfPeriod(int periodIndex) {
            return uids.get(periodIndex);
        }

        @Override
        public TimelineWindow getPeriod(int periodIndex, TimelineWindow period, boolean setIds) {
            period.offset = offsetUs;
            period.adGroupTimesUs = adGroupTimesUs;
            return period;
        }

        @Override
        public int getIndexOfPeriod(Object uid) {
            return uids.indexOf(uid);
        }
    }

    private static Player player(Timeline timeline, int periodIndex, int adGroup, int adIndex, long positionMs) {
        return new Player() {
            public Timeline getCurrentTimeline() { return timeline; }
            public int getCurrentPeriodIndex() { return periodIndex; }
            // An ad group index of -1 means content is playing.
            public boolean isPlayingAd() { return adGroup >= 0; }
            public int getCurrentAdGroupIndex() { return adGroup; }
            public int getCurrentAdIndexInAdGroup() { return adIndex; }
            public long getContentPosition() { return positionMs; }
        };
    }

    @Test
    public void findCurrentPeriodMatchesUidAdAndNextAdGroup() {
        // Periods a and b start 1 s into their window, with ad groups at 2, 8 and 20 s of period
        // time.
        UidTimeline timeline = new UidTimeline(1_000_000, new long[] {2_000_000, 8_000_000, 20_000_000}, "a", "b");
        MediaItemHolder content = new MediaItemHolder("b", -1, -1, 1);
        MediaItemHolder ad = new MediaItemHolder("b", 0, 1, -1);
        // Of the two content holders for b, only the one whose last value is 1 matches: 1 is the
        // index of the 8 s group that comes next at this position.
        ReadOnlyList periods = new ReadOnlyList(new MediaItemHolder("a", -1, -1, 1), new MediaItemHolder("b", 0, 0, -1),
                new MediaItemHolder("b", -1, -1, 2), content, ad);
        TimelineWindow window = new TimelineWindow();

        // 5 s into the content is 4 s into the period, before the ad group at 8 s.
        assertSame(content, PlaybackChannelHandler.findCurrentPeriod(player(timeline, 1, -1, -1, 5_000), periods, null, window));
        // While ad 1 of group 0 plays, only the holder with group 0 and ad 1 matches, not the one
        // with ad 0.
        assertSame(ad, PlaybackChannelHandler.findCurrentPeriod(player(timeline, 1, 0, 1, 5_000), periods, null, window));
        // At 30 s (29 s into the period), past every ad group, no holder matches, and the given
        // holder is not returned while the list is non-empty.
        assertNull(PlaybackChannelHandler.findCurrentPeriod(player(timeline, 1, -1, -1, 30_000), periods, content, window));
        // With no candidates, the given holder is returned when its uid matches the current period
        // (b), and null is returned for period a.
        assertSame(content, PlaybackChannelHandler.findCurrentPeriod(player(timeline, 1, -1, -1, 5_000), EmptyTimeline.INSTANCE, content, window));
        assertNull(PlaybackChannelHandler.findCurrentPeriod(player(timeline, 0, -1, -1, 5_000), EmptyTimeline.INSTANCE, content, window));
        // An empty player timeline matches nothing.
        assertNull(PlaybackChannelHandler.findCurrentPeriod(player(new UidTimeline(0, new long[0]), 0, -1, -1, 0), periods, content, window));
    }

    @Test
    public void updateTimelinesKeepsAStoredTimelineForAMissingUid() {
        MediaItemHolder first = new MediaItemHolder("a", -1, -1, -1);
        MediaItemHolder second = new MediaItemHolder("b", -1, -1, -1);
        MediaItemHolder third = new MediaItemHolder("c", -1, -1, -1);
        UidTimeline all = new UidTimeline(0, new long[0], "a", "c");
        UidTimeline onlyFirst = new UidTimeline(0, new long[0], "a");
        // Items are first and second; current is third, outside the list, and is mapped as well.
        PlaybackChannelHandler tracker = new PlaybackChannelHandler(new TimelineWindow());
        tracker.items = new ReadOnlyList(first, second);
        tracker.current = third;

        tracker.updateTimelines(all);
        // lookup is replaced on each update, so it is read again after every call.
        TimelineMap lookup = (TimelineMap) tracker.lookup;
        // Uid b is missing from the timeline, so second maps to null.
        assertEquals(Arrays.asList(all, null, all), Arrays.asList(lookup.get(first), lookup.get(second), lookup.get(third)));
        tracker.updateTimelines(onlyFirst);
        lookup = (TimelineMap) tracker.lookup;
        // Uid c is missing now, so third keeps its earlier timeline while first moves to the new
        // one.
        assertEquals(Arrays.asList(onlyFirst, null, all), Arrays.asList(lookup.get(first), lookup.get(second), lookup.get(third)));

        // An empty list takes pending, callback and current, each once.
        tracker.items = EmptyTimeline.INSTANCE;
        tracker.pending = third;
        tracker.callback = first;
        tracker.current = third;
        // The timeline has only b, so none of the taken items change their mapping.
        tracker.updateTimelines(new UidTimeline(0, new long[0], "b"));
        lookup = (TimelineMap) tracker.lookup;
        assertEquals(Arrays.asList(onlyFirst, null, all), Arrays.asList(lookup.get(first), lookup.get(second), lookup.get(third)));
    }

    @Test
    public void processTextResultsAnswerEverySessionWaitingOnTheCode() {
        Activity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        PlaybackChannelHandler handler = new PlaybackChannelHandler(activity, null);
        PlayerSession one = new PlayerSession();
        PlayerSession two = new PlayerSession();
        Reply oneText = new Reply();
        Reply twoText = new Reply();
        Reply oneCancelled = new Reply();
        // Request 5 is pending in both sessions; request 6 is pending in one only.
        one.pendingRequests.put(5, oneText);
        one.pendingRequests.put(6, oneCancelled);
        two.pendingRequests.put(5, twoText);
        ((HashSet) handler.lookup).addAll(Arrays.asList(one, two));

        // The processed text goes to every session waiting on that code, and true reports the
        // result as handled.
        assertTrue(handler.onActivityResult(5, Activity.RESULT_OK, new Intent().putExtra(Intent.EXTRA_PROCESS_TEXT, "fixed")));
        assertEquals(Arrays.asList("fixed", "fixed"), Arrays.asList(oneText.value, twoText.value));
        assertTrue(handler.onActivityResult(6, Activity.RESULT_CANCELED, null));
        assertTrue(oneCancelled.answered);
        // A cancelled result still answers the request, with a null value.
        assertNull(oneCancelled.value);
        // Code 5 is no longer pending after its answer, so the result goes unhandled.
        assertFalse(handler.onActivityResult(5, Activity.RESULT_OK, new Intent()));
        assertTrue(one.pendingRequests.isEmpty() && two.pendingRequests.isEmpty());
    }
}
