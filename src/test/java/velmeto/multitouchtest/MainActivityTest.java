/*
 * Robolectric tests for the multitouch screen: each starts the launcher activity, feeds its touch
 * view hand-built MotionEvents and checks what the view then draws, the counter text, the stored
 * preferences and the ad log lines. start() builds and resumes the activity, then idles the main
 * looper so posted work has run before any assertion. event() assembles multi-pointer events from
 * ids and coordinate pairs, and draw() renders the view onto an offscreen canvas whose shadow
 * records every circle, line and text call. Ads are seen only through the stubs' log tags,
 * InterstitialAd and AppBrain, counted with ShadowLog.
 */
package velmeto.multitouchtest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;

/**
 * Robolectric gives each test a fresh application, so preferences and logs written in one test are
 * not seen by the next.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Builds the activity that the manifest's launcher entry names, with the launcher's intent. */
	private static ActivityController<? extends Activity> launch() throws Exception {
		// Resolving the class through the launch intent keeps the tests on whatever activity the
		// manifest marks as launcher; with no launcher entry the intent is null and the next line
		// throws a NullPointerException, and asSubclass throws if the named class is not an
		// Activity.
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(type, intent);
	}

	private static MainActivity start() throws Exception {
		// setup() runs create, start and resume and makes the window visible; idling the main
		// looper afterwards lets posted tasks run, and the cast fails if the launcher activity is
		// not MainActivity.
		MainActivity activity = (MainActivity) launch().setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
	}

	private static MultitouchView touchArea(Activity activity) {
		return (MultitouchView) activity.findViewById(R.id.multi_touch);
	}

	/** A touch event whose pointers have the given ids and, in pairs, positions. */
	private static MotionEvent event(int action, int[] ids, float... xy) {
		// xy must hold two values per id, x then y, or the loop reads past its end with an
		// ArrayIndexOutOfBoundsException.
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[ids.length];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[ids.length];
		for (int i = 0; i < ids.length; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = ids[i];
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		// Down and event times are both 0, x and y precision 1, and meta state, buttons, device,
		// edge flags, source and flags all 0.
		return MotionEvent.obtain(0, 0, action, ids.length, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	private static int pointerDown(int index) {
		// The pointer index goes into the action's index bits, so pointerDown(1) is
		// ACTION_POINTER_DOWN with index 1, marking the second pointer in the event as the new
		// one.
		return MotionEvent.ACTION_POINTER_DOWN | (index << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
	}

	/** Puts a finger, id 0, down at (100,200). */
	private static void firstFinger(MultitouchView view) {
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new int[] {0}, 100, 200));
	}

	/** Puts two fingers, ids 0 and 1, down at (100,200) and (300,400). */
	private static void twoFingers(MultitouchView view) {
		firstFinger(view);
		view.dispatchTouchEvent(event(pointerDown(1), new int[] {0, 1}, 100, 200, 300, 400));
	}

	private static ShadowCanvas draw(MultitouchView view) {
		// A 480 by 800 bitmap gives draw() a real target; the assertions read the shadow's record
		// of draw calls, not pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888));
		view.draw(canvas);
		return shadowOf(canvas);
	}

	private static List<String> centres(ShadowCanvas canvas) {
		List<String> centres = new ArrayList<>();
		// Centres are joined as x,y with Java float formatting, so a finger at (100,200) gives
		// "100.0,200.0", the form the assertions look for.
		for (int i = 0; i < canvas.getCirclePaintHistoryCount(); i++) {
			centres.add(canvas.getDrawnCircle(i).centerX + "," + canvas.getDrawnCircle(i).centerY);
		}
		return centres;
	}

	/**
	 * Expected radii and offsets go through the view's own conversion, so the tests hold at
	 * whatever density Robolectric reports.
	 */
	private static float dp(Activity activity, float value) {
		return MultitouchView.dipToPixels(activity, value);
	}

	@Test
	public void startShowsTheMainLayoutAndRestoresStoredOptions() throws Exception {
		// The first start sees no stored options, so these checks show the defaults: both boxes
		// ticked and size position 1.
		MainActivity activity = start();
		assertTrue(activity.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
		for (int id : new int[] {R.id.phone, R.id.phone_name, R.id.counter, R.id.multi_touch, R.id.ad}) {
			assertNotNull(activity.findViewById(id));
		}
		assertEquals(activity.getString(R.string.hello), ((TextView) activity.findViewById(R.id.start_text)).getText().toString());
		assertTrue(((CheckBox) activity.findViewById(R.id.lines)).isChecked());
		assertTrue(((CheckBox) activity.findViewById(R.id.numbers)).isChecked());
		assertEquals(1, ((Spinner) activity.findViewById(R.id.size)).getSelectedItemPosition());

		// commit() writes synchronously, so the second start below reads these values.
		prefs().edit().putBoolean("lines", false).putBoolean("numbers", false).putInt("size", 2).commit();
		MainActivity again = start();
		assertFalse(((CheckBox) again.findViewById(R.id.lines)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.numbers)).isChecked());
		assertEquals(2, ((Spinner) again.findViewById(R.id.size)).getSelectedItemPosition());
		MultitouchView view = touchArea(again);
		firstFinger(view);
		ShadowCanvas canvas = draw(view);
		assertEquals(0, canvas.getLinePaintHistoryCount());
		assertEquals(0, canvas.getTextHistoryCount());
		// Size position 2 draws the outer ring at 73dp, 10dp wider than the 63dp of the default
		// position 1.
		assertEquals(dp(again, 73), canvas.getDrawnCircle(0).radius, 0.01f);
	}

	@Test
	public void touchingCountsFingersAndDrawsARingUnderEach() throws Exception {
		MainActivity activity = start();
		MultitouchView view = touchArea(activity);
		TextView counter = (TextView) activity.findViewById(R.id.counter);

		firstFinger(view);
		// The counter changes on the touch event itself, with no draw needed.
		assertEquals("1", counter.getText().toString());
		view.dispatchTouchEvent(event(pointerDown(1), new int[] {0, 1}, 100, 200, 300, 400));
		assertEquals("2", counter.getText().toString());
		List<String> centres = centres(draw(view));
		// Each finger gets two circles of different radii, so two fingers give four.
		assertEquals(4, centres.size());
		assertTrue(centres.contains("100.0,200.0") && centres.contains("300.0,400.0"));

		// A move redraws the ring at the new position and leaves none at the old.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_MOVE, new int[] {0, 1}, 110, 220, 300, 400));
		centres = centres(draw(view));
		assertTrue(centres.contains("110.0,220.0") && !centres.contains("100.0,200.0"));

		// Cancel removes every ring, and the next ACTION_DOWN starts the count again from 1.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_CANCEL, new int[] {0, 1}, 110, 220, 300, 400));
		assertEquals(0, draw(view).getCirclePaintHistoryCount());
		firstFinger(view);
		assertEquals("1", counter.getText().toString());
	}

	@Test
	public void linesBoxTurnsTheCrosshairOffAndIsStored() throws Exception {
		MainActivity activity = start();
		MultitouchView view = touchArea(activity);
		firstFinger(view);
		// With lines on, one finger gives four line calls.
		assertEquals(4, draw(view).getLinePaintHistoryCount());

		// performClick unticks the box; the view drops its lines at the next draw without any new
		// touch.
		activity.findViewById(R.id.lines).performClick();
		// With true as the default, false comes back only if the click wrote false.
		assertFalse(prefs().getBoolean("lines", true));
		assertEquals(0, draw(view).getLinePaintHistoryCount());
	}

	@Test
	public void numbersBoxTurnsThePointerNumberOffAndIsStored() throws Exception {
		MainActivity activity = start();
		MultitouchView view = touchArea(activity);
		firstFinger(view);
		ShadowCanvas canvas = draw(view);
		assertEquals(1, canvas.getTextHistoryCount());
		assertEquals("1", canvas.getDrawnTextEvent(0).text);
		// The number sits one outer radius left of the finger: at density 1 that is 100 - 63 = 37.
		assertEquals(100 - dp(activity, 63), canvas.getDrawnTextEvent(0).x, 0.01f);

		activity.findViewById(R.id.numbers).performClick();
		assertFalse(prefs().getBoolean("numbers", true));
		assertEquals(0, draw(view).getTextHistoryCount());
	}

	@Test
	public void bigSizeIsStoredAndWidensTheRings() throws Exception {
		MainActivity activity = start();
		((Spinner) activity.findViewById(R.id.size)).setSelection(2);
		// The spinner delivers its selection callback through the main looper, so the looper is
		// idled before the stored value is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, prefs().getInt("size", -1));

		MultitouchView view = touchArea(activity);
		firstFinger(view);
		ShadowCanvas canvas = draw(view);
		assertEquals(dp(activity, 73), canvas.getDrawnCircle(0).radius, 0.01f);
		// The inner ring stays 8dp inside the outer one, 65 against 73, the same gap as 55 against
		// 63 at the default size.
		assertEquals(dp(activity, 65), canvas.getDrawnCircle(1).radius, 0.01f);
	}

	@Test
	public void phoneLabelShowsBrandAndModel() throws Exception {
		// Build values are set before start because the label is filled while the activity starts;
		// the result shows the brand's first letter capitalised.
		ShadowBuild.setBrand("acme");
		ShadowBuild.setModel("X1");
		MainActivity activity = start();
		assertEquals("Acme X1", ((TextView) activity.findViewById(R.id.phone_name)).getText().toString());
	}

	@Test
	public void startUpInterstitialShowsEightSecondsAfterItIsReceived() throws Exception {
		ActivityController<? extends Activity> controller = launch();
		// The stub's loadAd reports receipt at once, inside setup(), so the time read just before
		// setup is when the ad was received.
		long received = SystemClock.uptimeMillis();
		controller.setup();
		// Advances to one millisecond short of eight seconds after receipt, so the next 1ms step
		// crosses exactly the 8000ms mark.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(received + 7999 - SystemClock.uptimeMillis()));
		assertTrue(ShadowLog.getLogsForTag("InterstitialAd").isEmpty());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
		// A further minute brings no second show, so the interstitial appears once per start.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(1, ShadowLog.getLogsForTag("InterstitialAd").size());
	}

	@Test
	public void backPressClosesTheScreenAndShowsTheLeavingInterstitial() throws Exception {
		MainActivity activity = start();
		// Starting shows no AppBrain interstitial; only leaving produces one.
		assertTrue(ShadowLog.getLogsForTag("AppBrain").isEmpty());
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
		assertEquals(1, ShadowLog.getLogsForTag("AppBrain").size());
	}

	@Test
	public void deviceNameDropsTheBrandWhenTheModelStartsWithIt() throws Exception {
		MainActivity activity = start();
		// Build is changed after start, so getDeviceName must read Build when called.
		ShadowBuild.setBrand("acme");
		ShadowBuild.setModel("acme X1");
		// A model that already begins with the brand is used alone, capitalised, instead of being
		// prefixed with the brand again.
		assertEquals("Acme X1", activity.getDeviceName());
	}

	@Test
	public void unknownSizePositionKeepsTheRings() throws Exception {
		MainActivity activity = start();
		MultitouchView view = touchArea(activity);
		// Position 7 is past the spinner's choices; the view keeps the radii it had, 63 and 55dp
		// from the default position 1.
		view.setSize(7);
		firstFinger(view);
		ShadowCanvas canvas = draw(view);
		assertEquals(dp(activity, 63), canvas.getDrawnCircle(0).radius, 0.01f);
		assertEquals(dp(activity, 55), canvas.getDrawnCircle(1).radius, 0.01f);
	}

	@Test
	public void liftingAFingerRemovesItsOwnRingAndKeepsTheCount() throws Exception {
		MainActivity activity = start();
		MultitouchView view = touchArea(activity);
		twoFingers(view);
		// The first finger (id 0, index 0) lifts; the ring of id 1 stays, still numbered 2.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_POINTER_UP, new int[] {0, 1}, 100, 200, 300, 400));
		ShadowCanvas canvas = draw(view);
		// Only the ring of id 1 remains: two circles, centred at x 300.
		assertEquals(2, canvas.getCirclePaintHistoryCount());
		assertEquals(300, canvas.getDrawnCircle(0).centerX, 0.01f);
		assertEquals("2", canvas.getDrawnTextEvent(0).text);
		// The counter is not lowered when a finger lifts.
		assertEquals("2", ((TextView) activity.findViewById(R.id.counter)).getText().toString());

		// ACTION_UP for the last pointer removes its ring too.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_UP, new int[] {1}, 300, 400));
		assertFalse(draw(view).hasDrawnCircle());
	}

	@Test
	public void ringColourFollowsThePointerIndexNotTheId() throws Exception {
		MultitouchView view = touchArea(start());
		// Ids 3 and 4 sit at indexes 0 and 1, so a colour that differs from id-based order must
		// come from the index.
		view.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, new int[] {3}, 100, 200));
		view.dispatchTouchEvent(event(pointerDown(1), new int[] {3, 4}, 100, 200, 300, 400));
		final Map<Float, Integer> outerColours = new HashMap<>();
		// A Canvas subclass captures each circle's Paint, which the shadow's centre and radius
		// checks do not read; white circles are skipped so only coloured ones are kept.
		view.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				if (paint.getColor() != Color.WHITE) {
					// Alpha is forced opaque so a translucent ring still compares equal to the
					// opaque Color constants; keyed by centre x, the map keeps one colour per
					// finger, the last drawn.
					outerColours.put(cx, paint.getColor() | 0xFF000000);
				}
			}
		});
		// Unboxing throws a NullPointerException if no coloured circle was drawn at that x.
		assertEquals(Color.YELLOW, (int) outerColours.get(100f));
		assertEquals(Color.RED, (int) outerColours.get(300f));
	}
}
