/*
 * Holds six untyped fields whose meaning depends on which constructor built the object, and
 * unrelated jobs read them by casting to the types that constructor stored. In one role, the int
 * constructor fills int arrays of drawable ids, which getTintListForDrawable checks to choose a
 * tint color list. In another, findCurrentPeriod and periodMatches locate the entry matching the
 * player's current period, and updateTimelines rebuilds lookup from items, current, pending and
 * callback through addTimeline. The MainActivity role answers method calls: handleMethodCall turns
 * transport, seek and queue calls into commands for dispatch, which runs them on the player in
 * current or queues them in pending. That role also answers notification permission requests and
 * state queries, and onActivityResult completes results that PlayerSession objects hold.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.media.MediaCrypto;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;

import com.wasp.cardash_launcher.MainActivity;
import com.wasp.cardash_launcher.R;

import io.flutter.embedding.engine.plugins.lifecycle.HiddenLifecycleReference;

import java.util.ArrayList;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.graphics.ColorUtils;
import androidx.lifecycle.Lifecycle;

import kotlin.Pair;
import kotlin.collections.MapsKt;

/**
 * Every constructor sets owner, but each leaves some of the other five fields null, so a method
 * only works on an object whose constructor stored the types it casts to.
 */
public final class PlaybackChannelHandler implements MethodCallHandler {
   /**
    * Final and set by every constructor; it holds an Activity, locator, host, window, list or int
    * array, depending on the constructor.
    */
   public final Object owner;
   public Object items;
   public Object lookup;
   public Object current;
   public Object pending;
   public Object callback;

   /**
    * Variant 6 fills the fields with shared empty defaults and a null callback. Any other value
    * builds the drawable id arrays that getTintListForDrawable later checks with arrayContains.
    */
   public PlaybackChannelHandler(int variant) {
      switch (variant) {
         case 6:
            this.owner = ServiceLocator.DEFAULT.with(ServiceKey.DEFAULT);
            this.items = QueueSource.EMPTY;
            this.lookup = PlayerEvents.EMPTY;
            this.current = EmptyTimeline.INSTANCE;
            this.pending = Bundle.EMPTY;
            this.callback = null;
            return;
         default:
            // drawable ids grouped by the kind of tint they receive
            this.owner = new int[]{R.drawable.abc_textfield_search_default_mtrl_alpha,
                  R.drawable.abc_textfield_default_mtrl_alpha, R.drawable.abc_ab_share_pack_mtrl_alpha};
            // Ids in items are tinted with the theme's colorControlNormal list.
            this.items = new int[]{R.drawable.abc_ic_commit_search_api_mtrl_alpha, R.drawable.abc_seekbar_tick_mark_material,
                  R.drawable.abc_ic_menu_share_mtrl_alpha, R.drawable.abc_ic_menu_copy_mtrl_am_alpha,
                  R.drawable.abc_ic_menu_cut_mtrl_alpha, R.drawable.abc_ic_menu_selectall_mtrl_alpha,
                  R.drawable.abc_ic_menu_paste_mtrl_am_alpha};
            this.lookup = new int[]{R.drawable.abc_textfield_activated_mtrl_alpha,
                  R.drawable.abc_textfield_search_activated_mtrl_alpha,
                  R.drawable.abc_cab_background_top_mtrl_alpha, R.drawable.abc_text_cursor_material,
                  R.drawable.abc_text_select_handle_left_mtrl_dark,
                  R.drawable.abc_text_select_handle_middle_mtrl_dark,
                  R.drawable.abc_text_select_handle_right_mtrl_dark,
                  R.drawable.abc_text_select_handle_left_mtrl_light,
                  R.drawable.abc_text_select_handle_middle_mtrl_light,
                  R.drawable.abc_text_select_handle_right_mtrl_light};
            this.current = new int[]{R.drawable.abc_popup_background_mtrl_mult, R.drawable.abc_cab_background_internal_bg,
                  R.drawable.abc_menu_hardkey_panel_mtrl_mult};
            // Ids in pending get the abc_tint_default color list.
            this.pending = new int[]{R.drawable.abc_tab_indicator_material, R.drawable.abc_textfield_search_material};
            // Ids in callback are checkable buttons and get abc_tint_btn_checkable.
            this.callback = new int[]{R.drawable.abc_btn_check_material, R.drawable.abc_btn_radio_material,
                  R.drawable.abc_btn_check_material_anim, R.drawable.abc_btn_radio_material_anim};
            return;
      }
   }

   /**
    * Starts with five empty HashSets; onActivityResult treats lookup as a set of PlayerSession
    * objects.
    */
   public PlaybackChannelHandler(Activity activity, Lifecycle lifecycle) {
      this.items = new HashSet();
      this.lookup = new HashSet();
      this.current = new HashSet();
      this.pending = new HashSet();
      this.callback = new HashSet();
      this.owner = activity;
      new HiddenLifecycleReference(lifecycle);
   }

   /**
    * The same sink object is stored in callback, pending and current, with a new empty ArrayList
    * as owner; items and lookup stay null.
    */
   public PlaybackChannelHandler(Sink sink) {
      this.callback = sink;
      this.pending = sink;
      this.current = sink;
      this.owner = new ArrayList();
   }

   /**
    * A null extras bundle is replaced by Bundle.EMPTY, so pending is never null after this
    * constructor.
    */
   public PlaybackChannelHandler(ServiceLocator locator, QueueSource source, PlayerEvents events, ReadOnlyList list, Bundle extras, CallbackRef callbackRef) {
      this.owner = locator;
      this.items = source;
      this.lookup = events;
      this.current = list;
      Object extrasValue = extras;
      if (extras == null) {
         extrasValue = Bundle.EMPTY;
      }

      this.pending = extrasValue;
      this.callback = callbackRef;
   }

   /**
    * Stores the six playback objects exactly as given, with no null checks.
    */
   public PlaybackChannelHandler(PlayerHost host, MediaFormat format, QueueStore store, Surface surface, MediaCrypto crypto, ResultHolder holder) {
      this.owner = host;
      this.items = format;
      this.lookup = store;
      this.current = surface;
      this.pending = crypto;
      this.callback = holder;
   }

   /**
    * Starts items as EmptyTimeline.INSTANCE and lookup as TimelineMap.EMPTY, the values that
    * updateTimelines and addTimeline read; current, pending and callback stay null until assigned,
    * and addTimeline skips null periods.
    */
   public PlaybackChannelHandler(TimelineWindow window) {
      this.owner = window;
      this.items = EmptyTimeline.INSTANCE;
      this.lookup = TimelineMap.EMPTY;
   }

   /**
    * current stays null here. dispatch therefore queues every command in pending until a player is
    * stored in current. handleMethodCall also casts owner to Activity and keeps the waiting permission
    * MethodResultCallback in callback.
    */
   public PlaybackChannelHandler(MainActivity activity) {
      this.owner = activity;
      // pending must be an ArrayDeque because dispatch appends to it with addLast.
      this.pending = new ArrayDeque();
   }

   /**
    * Linear scan that stops at the first equal id. An empty array gives false; a null array throws
    * when its length is read.
    */
   public static boolean arrayContains(int id, int[] ids) {
      int length = ids.length;

      for(int index = 0; index < length; ++index) {
         if (ids[index] == id) {
            return true;
         }
      }

      return false;
   }

   /**
    * ColorStateList uses the first state set that matches, so order matters: disabled wins over
    * pressed and focused, and the last entry, DEFAULT_STATE, is only reached when none of the
    * earlier ones match.
    */
   public static ColorStateList createButtonColorStateList(Context context, int baseColor) {
      int[] colors = new int[4];
      int highlight = ThemeColors.getColor(context, R.attr.colorControlHighlight);
      int disabledColor = ThemeColors.getDisabledColor(context, R.attr.colorButtonNormal);
      int[][] states = new int[4][];
      states[0] = ThemeColors.DISABLED_STATE;
      states[1] = ThemeColors.PRESSED_STATE;
      states[2] = ThemeColors.FOCUSED_STATE;
      states[3] = ThemeColors.DEFAULT_STATE;
      colors[0] = disabledColor;
      // Pressed and focused both use the theme highlight composited over baseColor. With baseColor
      // 0, as for borderless buttons, the fully transparent background leaves the highlight color
      // unchanged.
      colors[1] = ColorUtils.compositeColors(highlight, baseColor);
      colors[2] = ColorUtils.compositeColors(highlight, baseColor);
      colors[3] = baseColor;
      return new ColorStateList(states, colors);
   }

   /**
    * Finds the entry whose period uid matches the player's current period and whose ad group and
    * ad index match while an ad plays, or whose next group index matches during content. fallback
    * is only tried when periods is empty, and null means nothing matched.
    */
   public static MediaItemHolder findCurrentPeriod(Player player, ReadOnlyList periods, MediaItemHolder fallback, TimelineWindow window) {
      Timeline timeline = player.getCurrentTimeline();
      int periodIndex = player.getCurrentPeriodIndex();
      Object uid;
      // An empty timeline gives a null uid, and by the equals contract no period uid equals null,
      // so nothing can match.
      if (timeline.isEmpty()) {
         uid = null;
      } else {
         uid = timeline.getUidOfPeriod(periodIndex);
      }

      // getPeriod fills window before window.offset is read, because the receiver expression is
      // evaluated before the argument. The converted content position minus that offset picks the
      // index; -1 is used while an ad plays or the timeline is empty.
      int nextGroupIndex = !player.isPlayingAd() && !timeline.isEmpty()
            ? timeline.getPeriod(periodIndex, window, false).indexAfterPosition(TimeUtil.toMicros(player.getContentPosition()) - window.offset)
            : -1;

      for(int index = 0; index < periods.size(); ++index) {
         MediaItemHolder candidate = (MediaItemHolder)periods.get(index);
         if (periodMatches(candidate, uid, player.isPlayingAd(), player.getCurrentAdGroupIndex(), player.getCurrentAdIndexInAdGroup(), nextGroupIndex)) {
            return candidate;
         }
      }

      // A non-empty list that matches nothing returns null even when fallback would have matched.
      if (periods.isEmpty() && fallback != null && periodMatches(fallback, uid, player.isPlayingAd(), player.getCurrentAdGroupIndex(), player.getCurrentAdIndexInAdGroup(), nextGroupIndex)) {
         return fallback;
      }

      return null;
   }

   /**
    * A content entry is one whose groupIndex is -1. For example, uid equal, playingAd false,
    * groupIndex -1 and nextGroupIndex 2 on both sides gives true; the same entry with groupIndex 0
    * gives false. While an ad plays, both the group index and the index in the group must be
    * equal.
    */
   public static boolean periodMatches(MediaItemHolder period, Object uid, boolean playingAd, int groupIndex, int indexInGroup, int nextGroupIndex) {
      Object periodUid = period.uid;
      int periodGroupIndex = period.groupIndex;
      if (!periodUid.equals(uid)) {
         return false;
      }

      return playingAd && periodGroupIndex == groupIndex && period.indexInGroup == indexInGroup
            || !playingAd && periodGroupIndex == -1 && period.nextGroupIndex == nextGroupIndex;
   }

   /**
    * Mutates first when DrawableUtil allows it, so the filter applies to this drawable's own state
    * and not to shared constant state. A null mode falls back to TintHolder.DEFAULT_MODE.
    */
   public static void applyColorFilter(Drawable drawable, int color, PorterDuff.Mode mode) {
      Drawable target = drawable;
      if (DrawableUtil.canMutate(drawable)) {
         target = drawable.mutate();
      }

      PorterDuff.Mode filterMode = mode;
      if (mode == null) {
         filterMode = TintHolder.DEFAULT_MODE;
      }

      PorterDuffColorFilter filter;
      // The cache lookup runs under the TintHolder class lock, so concurrent callers are
      // serialized on it.
      synchronized (TintHolder.class) {
         filter = ColorFilterCache.get(color, filterMode);
      }

      target.setColorFilter(filter);
   }

   /**
    * A null period adds nothing. If the new timeline still contains the period's uid, the period
    * maps to the new timeline. Otherwise the timeline stored for it in lookup by the previous
    * update is carried over, and a period with no stored timeline is dropped.
    */
   public void addTimeline(TimelineBuilder builder, MediaItemHolder period, Timeline timeline) {
      if (period != null) {
         if (timeline.getIndexOfPeriod(period.uid) != -1) {
            builder.put(period, timeline);
         } else {
            Timeline storedTimeline = (Timeline)((TimelineMap)this.lookup).get(period);
            if (storedTimeline != null) {
               builder.put(period, storedTimeline);
            }
         }
      }

   }

   /**
    * Checks resource ids in a fixed order and returns null when none apply: single ids first, then
    * both spinners, then membership in the items, pending and callback arrays, then the seekbar
    * thumb. Needs an object from the int constructor with a variant other than 6, because those
    * fields are cast to int[].
    */
   public ColorStateList getTintListForDrawable(Context context, int resId) {
      if (resId == R.drawable.abc_edit_text_material) {
         return context.getColorStateList(R.color.abc_tint_edittext);
      }

      if (resId == R.drawable.abc_switch_track_mtrl_alpha) {
         return context.getColorStateList(R.color.abc_tint_switch_track);
      }

      if (resId == R.drawable.abc_switch_thumb_material) {
         int[][] states = new int[3][];
         int[] colors = new int[3];
         ColorStateList thumbColors = ThemeColors.getColorStateList(context, R.attr.colorSwitchThumbNormal);
         // When the theme's thumb color list has states, its disabled and default colors are
         // reused. Otherwise the disabled color is derived from the single colorSwitchThumbNormal
         // value. In both branches the checked state uses colorControlActivated.
         if (thumbColors != null && thumbColors.isStateful()) {
            states[0] = ThemeColors.DISABLED_STATE;
            colors[0] = thumbColors.getColorForState(states[0], 0);
            states[1] = ThemeColors.CHECKED_STATE;
            colors[1] = ThemeColors.getColor(context, R.attr.colorControlActivated);
            states[2] = ThemeColors.DEFAULT_STATE;
            colors[2] = thumbColors.getDefaultColor();
         } else {
            states[0] = ThemeColors.DISABLED_STATE;
            colors[0] = ThemeColors.getDisabledColor(context, R.attr.colorSwitchThumbNormal);
            states[1] = ThemeColors.CHECKED_STATE;
            colors[1] = ThemeColors.getColor(context, R.attr.colorControlActivated);
            states[2] = ThemeColors.DEFAULT_STATE;
            colors[2] = ThemeColors.getColor(context, R.attr.colorSwitchThumbNormal);
         }

         return new ColorStateList(states, colors);
      }

      if (resId == R.drawable.abc_btn_default_mtrl_shape) {
         return createButtonColorStateList(context, ThemeColors.getColor(context, R.attr.colorButtonNormal));
      }

      if (resId == R.drawable.abc_btn_borderless_material) {
         return createButtonColorStateList(context, 0);
      }

      if (resId == R.drawable.abc_btn_colored_material) {
         return createButtonColorStateList(context, ThemeColors.getColor(context, R.attr.colorAccent));
      }

      // Either spinner id skips the array checks and gets abc_tint_spinner at the end.
      if (resId != R.drawable.abc_spinner_mtrl_am_alpha && resId != R.drawable.abc_spinner_textfield_background_material) {
         if (arrayContains(resId, (int[])this.items)) {
            return ThemeColors.getColorStateList(context, R.attr.colorControlNormal);
         }

         if (arrayContains(resId, (int[])this.pending)) {
            return context.getColorStateList(R.color.abc_tint_default);
         }

         if (arrayContains(resId, (int[])this.callback)) {
            return context.getColorStateList(R.color.abc_tint_btn_checkable);
         }

         if (resId == R.drawable.abc_seekbar_thumb_material) {
            return context.getColorStateList(R.color.abc_tint_seek_thumb);
         }

         return null;
      }

      return context.getColorStateList(R.color.abc_tint_spinner);
   }

   /**
    * Below API 33 (TIRAMISU) POST_NOTIFICATIONS is not a runtime permission, so the answer is
    * true. From 33 on, the Context checks it for this process's pid and uid, which needs owner to
    * be the Activity.
    */
   public boolean isNotificationPermissionGranted() {
      int sdkInt = Build.VERSION.SDK_INT;
      if (sdkInt < Build.VERSION_CODES.TIRAMISU) {
         return true;
      } else {
         Context context = (Activity)this.owner;
         // sdkInt is at least TIRAMISU in this branch, so the condition is false and the status
         // comes from checkPermission.
         int status = sdkInt < Build.VERSION_CODES.TIRAMISU && TextUtils.equals("android.permission.POST_NOTIFICATIONS", "android.permission.POST_NOTIFICATIONS")
               ? (NotificationManagerCompat.from(context).areNotificationsEnabled() ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED)
               : context.checkPermission("android.permission.POST_NOTIFICATIONS", android.os.Process.myPid(), android.os.Process.myUid());
         return status == PackageManager.PERMISSION_GRANTED;
      }
   }

   /**
    * Each PlayerSession in lookup may hold MethodResultCallback objects keyed by request code.
    * Every session holding requestCode is answered once and its entry removed, so a repeated
    * result is not delivered to it again. Returns true if at least one session was answered.
    */
   public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
      // Iterates a copy of the set, so callbacks that add or remove sessions in lookup do not
      // disturb the loop.
      Iterator iterator = (new HashSet((HashSet)this.lookup)).iterator();
      boolean handled = false;

      while(iterator.hasNext()) {
         HashMap requests = ((PlayerSession)iterator.next()).pendingRequests;
         if (requests.containsKey(requestCode)) {
            String text;
            // Only RESULT_OK reads data, so data must not be null in that case. Any other result
            // code answers with null.
            if (resultCode == Activity.RESULT_OK) {
               text = data.getStringExtra("android.intent.extra.PROCESS_TEXT");
            } else {
               text = null;
            }

            ((MethodResultCallback)requests.remove(Integer.valueOf(requestCode))).success(text);
            handled = true;
         }
      }

      return handled;
   }

   /**
    * Rebuilds lookup from scratch, so it keeps only periods still tracked: every entry of items
    * plus current, or, when items is empty, pending, callback and current. addTimeline reads the
    * old lookup while the builder fills, so lookup is replaced only after all periods are added.
    */
   public void updateTimelines(Timeline timeline) {
      TimelineBuilder builder = new TimelineBuilder(4);
      if (!((ReadOnlyList)this.items).isEmpty()) {
         for(int index = 0; index < ((ReadOnlyList)this.items).size(); ++index) {
            this.addTimeline(builder, (MediaItemHolder)((ReadOnlyList)this.items).get(index), timeline);
         }

         if (!((ReadOnlyList)this.items).contains(this.current)) {
            this.addTimeline(builder, (MediaItemHolder)this.current, timeline);
         }
      } else {
         this.addTimeline(builder, (MediaItemHolder)this.pending, timeline);
         // Objects.equals keeps equal periods from being added twice; if pending, callback and
         // current are all equal, only one entry is added.
         if (!Objects.equals(this.callback, this.pending)) {
            this.addTimeline(builder, (MediaItemHolder)this.callback, timeline);
         }

         if (!Objects.equals(this.current, this.pending) && !Objects.equals(this.current, this.callback)) {
            this.addTimeline(builder, (MediaItemHolder)this.current, timeline);
         }
      }

      this.lookup = builder.build(true);
   }

   @Override
   public void handleMethodCall(MethodCallData call, MethodResultCallback result) {
      String method = call.method;
      switch(method) {
      case "previous":
         this.dispatch(new TransportCommand(5));
         result.success(Boolean.TRUE);
         return;
      // Only one permission result waits in callback: an earlier unanswered one is answered FALSE
      // before the new one replaces it. The new result is stored here and not answered by this
      // method.
      case "requestNotificationPermission": {
         Integer requestIndex = 0;
         if (this.isNotificationPermissionGranted()) {
            result.success(Boolean.TRUE);
            return;
         }

         MethodResultCallback previousResult = (MethodResultCallback)this.callback;
         if (previousResult != null) {
            previousResult.success(Boolean.FALSE);
         }

         this.callback = result;
         Activity activity = (Activity)this.owner;
         String[] permissions = new String[]{"android.permission.POST_NOTIFICATIONS"};
         HashSet skipped = new HashSet();
         // The single permission name is a non-empty constant, so this check does not throw.
         if (TextUtils.isEmpty(permissions[0])) {
            throw new IllegalArgumentException("Permission request for permissions " + Arrays.toString(permissions) + " must not contain null or empty values");
         }

         // The grant check above already answered TRUE below API 33, so here SDK_INT is at least
         // 33, skipped stays empty, and the full permissions array is requested.
         if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU && TextUtils.equals(permissions[0], "android.permission.POST_NOTIFICATIONS")) {
            skipped.add(requestIndex);
         }

         int skippedCount = skipped.size();
         String[] requested = skippedCount > 0 ? new String[1 - skippedCount] : permissions;
         if (skippedCount > 0) {
            if (skippedCount == 1) {
               return;
            }

            if (!skipped.contains(requestIndex)) {
               requested[0] = permissions[0];
            }
         }

         // The outcome goes to the Activity with request code 4712, not to this method.
         ActivityCompat.requestPermissions(activity, permissions, 4712);
         return;
      }
      case "next":
         this.dispatch(new TransportCommand(4));
         result.success(Boolean.TRUE);
         return;
      case "play":
         this.dispatch(new TransportCommand(2));
         result.success(Boolean.TRUE);
         return;
      case "seek": {
         // A missing positionMs becomes 0. Any Number is accepted and truncated by longValue, so
         // 1500.9 becomes 1500; a non-Number value fails the cast.
         Number position = (Number)call.argument("positionMs");
         long positionMs = position != null ? position.longValue() : 0L;
         this.dispatch(new SeekCommand(positionMs));
         result.success(Boolean.TRUE);
         return;
      }
      case "stop":
         this.dispatch(new TransportCommand(6));
         result.success(Boolean.TRUE);
         return;
      case "pause":
         this.dispatch(new TransportCommand(3));
         result.success(Boolean.TRUE);
         return;
      case "notificationPermissionGranted":
         result.success(this.isNotificationPermissionGranted());
         return;
      case "seekToIndex": {
         // A missing index seeks to item 0; a value that is not an Integer fails the cast.
         Integer index = (Integer)call.argument("index");
         int itemIndex = index != null ? index.intValue() : 0;
         this.dispatch(new SeekToIndexCommand(itemIndex));
         result.success(Boolean.TRUE);
         return;
      }
      case "setQueue": {
         // Answers false when the arguments are not a map, or lack a String baseUrl or
         // authorization. playSessionId, the album fields, userId and deviceId default to empty
         // strings.
         Object value = call.arguments;
         Map queueArgs;
         if (value instanceof Map) {
            queueArgs = (Map)value;
         } else {
            queueArgs = null;
         }

         boolean queued = false;
         if (queueArgs == null) {
            result.success(false);
            return;
         }

         value = queueArgs.get("baseUrl");
         String baseUrl;
         if (value instanceof String) {
            baseUrl = (String)value;
         } else {
            baseUrl = null;
         }

         if (baseUrl == null) {
            result.success(false);
            return;
         }

         value = queueArgs.get("authorization");
         String authorization;
         if (value instanceof String) {
            authorization = (String)value;
         } else {
            authorization = null;
         }

         if (authorization == null) {
            result.success(false);
            return;
         }

         value = queueArgs.get("playSessionId");
         String playSessionId;
         if (value instanceof String) {
            playSessionId = (String)value;
         } else {
            playSessionId = null;
         }

         if (playSessionId == null) {
            playSessionId = "";
         }

         value = queueArgs.get("albumId");
         String albumId;
         if (value instanceof String) {
            albumId = (String)value;
         } else {
            albumId = null;
         }

         if (albumId == null) {
            albumId = "";
         }

         value = queueArgs.get("albumName");
         String albumName;
         if (value instanceof String) {
            albumName = (String)value;
         } else {
            albumName = null;
         }

         if (albumName == null) {
            albumName = "";
         }

         value = queueArgs.get("artistName");
         String artistName;
         if (value instanceof String) {
            artistName = (String)value;
         } else {
            artistName = null;
         }

         if (artistName == null) {
            artistName = "";
         }

         // One artwork array is shared by every item and is only attached when non-empty.
         value = queueArgs.get("artwork");
         byte[] artwork;
         if (value instanceof byte[]) {
            artwork = (byte[])value;
         } else {
            artwork = null;
         }

         value = queueArgs.get("items");
         List items;
         if (value instanceof List) {
            items = (List)value;
         } else {
            items = null;
         }

         // An absent or empty items list skips the loop, so the call is answered false without
         // dispatching.
         if (items != null && !items.isEmpty()) {
            ArrayList mediaItems = new ArrayList();
            Iterator itemIterator = items.iterator();

            while(itemIterator.hasNext()) {
               value = itemIterator.next();
               Map itemArgs;
               if (value instanceof Map) {
                  itemArgs = (Map)value;
               } else {
                  itemArgs = null;
               }

               PlaylistItem mediaItem;
               // Entries that are not maps, or lack a String trackId or url, become null and are
               // skipped.
               if (itemArgs != null) {
                  value = itemArgs.get("trackId");
                  String trackId;
                  if (value instanceof String) {
                     trackId = (String)value;
                  } else {
                     trackId = null;
                  }

                  if (trackId == null) {
                     mediaItem = null;
                  } else {
                     value = itemArgs.get("url");
                     String url;
                     if (value instanceof String) {
                        url = (String)value;
                     } else {
                        url = null;
                     }

                     if (url == null) {
                        mediaItem = null;
                     } else {
                        Bundle extras = new Bundle();
                        extras.putString("trackId", trackId);
                        value = itemArgs.get("mediaSourceId");
                        String mediaSourceId;
                        if (value instanceof String) {
                           mediaSourceId = (String)value;
                        } else {
                           mediaSourceId = null;
                        }

                        // mediaSourceId falls back to the trackId.
                        if (mediaSourceId == null) {
                           mediaSourceId = trackId;
                        }

                        extras.putString("mediaSourceId", mediaSourceId);
                        extras.putString("albumId", albumId);
                        extras.putString("albumName", albumName);
                        extras.putString("artistName", artistName);
                        // playlistIndex comes from each item's own index and defaults to 0.
                        // playlistLength is the size of the raw list, skipped entries included:
                        // with 5 entries and one lacking a url, 4 items are built, each with
                        // playlistLength 5.
                        value = itemArgs.get("index");
                        Number number;
                        if (value instanceof Number) {
                           number = (Number)value;
                        } else {
                           number = null;
                        }

                        int playlistIndex;
                        if (number != null) {
                           playlistIndex = number.intValue();
                        } else {
                           playlistIndex = 0;
                        }

                        extras.putInt("playlistIndex", playlistIndex);
                        extras.putInt("playlistLength", items.size());
                        // A missing or non-numeric durationMs is stored as 0.
                        value = itemArgs.get("durationMs");
                        if (value instanceof Number) {
                           number = (Number)value;
                        } else {
                           number = null;
                        }

                        long durationMs;
                        if (number != null) {
                           durationMs = number.longValue();
                        } else {
                           durationMs = 0L;
                        }

                        MetadataBuilder metadataBuilder = new MetadataBuilder();
                        value = itemArgs.get("title");
                        // Title, artist and album are left null when the value is not a String.
                        metadataBuilder.title = value instanceof String ? (String)value : null;
                        value = itemArgs.get("artist");
                        metadataBuilder.artist = value instanceof String ? (String)value : null;
                        value = itemArgs.get("album");
                        metadataBuilder.album = value instanceof String ? (String)value : null;
                        metadataBuilder.setDurationMs(durationMs);
                        metadataBuilder.extras = extras;
                        if (artwork != null && artwork.length != 0) {
                           metadataBuilder.setArtwork(artwork, 3);
                        }

                        ItemMetadata metadata = new ItemMetadata(metadataBuilder);
                        SourceConfig sourceConfig = new SourceConfig();
                        DrmConfigBuilder drmBuilder = new DrmConfigBuilder();
                        List streamKeys = Collections.EMPTY_LIST;
                        EmptyTimeline emptyList = EmptyTimeline.INSTANCE;
                        ExtractorFactory extractorFactory = new ExtractorFactory();
                        TagProvider tags = TagProvider.DEFAULT;
                        Uri uri = Uri.parse(url);
                        Checks.checkState(drmBuilder.licenseUri == null || drmBuilder.schemeId != null);
                        MediaSourceSpec sourceSpec = uri != null
                              ? new MediaSourceSpec(uri, null, drmBuilder.schemeId != null ? new DrmConfig(drmBuilder) : null,
                                    null, streamKeys, null, emptyList, -9223372036854775807L)
                              : null;
                        mediaItem = new PlaylistItem(trackId, new MediaSourceFactory(sourceConfig), sourceSpec, new StreamConfig(extractorFactory), metadata, tags);
                     }
                  }
               } else {
                  mediaItem = null;
               }

               if (mediaItem != null) {
                  mediaItems.add(mediaItem);
               }
            }

            // The session bundle carries the connection values for the whole queue; userId and
            // deviceId are only read once at least one item was built.
            if (!mediaItems.isEmpty()) {
               Bundle session = new Bundle();
               session.putString("baseUrl", baseUrl);
               session.putString("authorization", authorization);
               session.putString("playSessionId", playSessionId);
               value = queueArgs.get("userId");
               String userId;
               if (value instanceof String) {
                  userId = (String)value;
               } else {
                  userId = null;
               }

               session.putString("userId", userId == null ? "" : userId);
               value = queueArgs.get("deviceId");
               String deviceId;
               if (value instanceof String) {
                  deviceId = (String)value;
               } else {
                  deviceId = null;
               }

               session.putString("deviceId", deviceId == null ? "" : deviceId);
               // Answered true even when dispatch queues the command because no player is stored
               // yet.
               this.dispatch(new SetQueueCommand(session, mediaItems));
               queued = true;
            }
         }

         result.success(queued);
         return;
      }
      case "getState": {
         // Answers a map holding only available false when no player is stored or the player has
         // no current item. Otherwise it answers a 14-entry map.
         MediaPlayer player = (MediaPlayer)this.current;
         Map state;
         if (player == null) {
            state = Collections.singletonMap("available", Boolean.FALSE);
         } else {
            PlaylistItem item = player.getCurrentItem();
            if (item == null) {
               state = Collections.singletonMap("available", Boolean.FALSE);
            } else {
               ItemMetadata metadata = item.metadata;
               BaseBundle extras = metadata.extras;
               Long storedDuration = metadata.durationMs;
               long metadataDuration;
               if (storedDuration != null) {
                  metadataDuration = storedDuration;
               } else {
                  metadataDuration = 0L;
               }

               // The player's duration wins when positive; otherwise the metadata duration is
               // used, with negatives clamped to 0. Player -1 and metadata 180000 gives 180000;
               // with both missing the result is 0.
               long fallbackDuration = metadataDuration < 0L ? 0L : metadataDuration;
               long durationMs = player.getDuration() > 0L ? player.getDuration() : fallbackDuration;
               Pair availableEntry = new Pair("available", Boolean.TRUE);
               Pair playingEntry = new Pair("playing", player.isPlaying());
               Pair bufferingEntry = new Pair("buffering", player.getPlaybackState() == 2);
               Pair itemIdEntry = new Pair("itemId", item.id);
               Pair albumIdEntry = new Pair("albumId", extras != null ? extras.getString("albumId") : null);
               CharSequence title = metadata.title;
               Pair titleEntry = new Pair("title", title != null ? title.toString() : null);
               CharSequence artist = metadata.artist;
               Pair artistEntry = new Pair("artist", artist != null ? artist.toString() : null);
               CharSequence album = metadata.album;
               Pair albumEntry = new Pair("album", album != null ? album.toString() : null);
               Pair durationEntry = new Pair("durationMs", durationMs);
               long position = player.getCurrentPosition();
               // A negative position is reported as 0.
               Pair positionEntry = new Pair("positionMs", position >= 0L ? position : 0L);
               Pair indexEntry = new Pair("index", player.getCurrentIndex());
               Pair hasPreviousEntry = new Pair("hasPrevious", player.hasPrevious());
               Pair hasNextEntry = new Pair("hasNext", player.hasNext());
               Throwable error = player.getError();
               // error is null when the player has no error, or the error has no message.
               Pair errorEntry = new Pair("error", error != null ? error.getMessage() : null);
               state = MapsKt.mapOf(new Pair[]{availableEntry, playingEntry, bufferingEntry, itemIdEntry, albumIdEntry, titleEntry, artistEntry, albumEntry, durationEntry, positionEntry, indexEntry, hasPreviousEntry, hasNextEntry, errorEntry});
            }
         }

         result.success(state);
         return;
      }
      default:
         break;
      }

      result.notImplemented();
   }

   /**
    * Runs the command at once on the player in current; otherwise appends it to the tail of
    * pending, so queued commands keep their arrival order.
    */
   public void dispatch(PlayerCommand command) {
      MediaPlayer player = (MediaPlayer)this.current;
      if (player != null) {
         command.execute(player);
      } else {
         ((ArrayDeque)this.pending).addLast(command);
      }

   }
}
