/*
 * Runs a single Robolectric test method as an interactive console session. run() points the app's
 * rec_settings server_url at a RecServer before launching the manifest's launcher activity. It
 * then takes one command per input line. command() acts on the top activity, or on a showing
 * dialog first. settle() catches the app's clock up with real time, drains the main looper, and
 * mirrors started and finished activities and services into the stack and services lists. show()
 * prints the result. The stack is the shared state: launch pushes onto it, settle pops finished
 * entries, and the session ends when it empties, on "quit", or at the end of input.
 */
package com.renmelix.link;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cymemex.rec.RecActivity;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.time.Duration;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import recserver.RecServer;

/**
 * The start: runs the app in Robolectric from the manifest's launcher activity, with the rec
 * server stand-in on a free port, and reads commands from standard input, one a line (see HELP).
 * After each it prints the screen and writes a screenshot to target/screens/. This is the host's
 * part (what Android and a finger would do), not app code.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class Start {
	/**
	 * Also printed for any unknown command, including a blank line.
	 */
	static final String HELP = "commands: click <id> | tap <row> <col> [<row> <col>] | key back|menu|volup|voldown"
			+ " | menu [<id>] | button positive|negative|neutral | wait <seconds> | open <notification#>"
			+ " | js <method> [<args>]"
			+ " | quit";

	/**
	 * Activity controllers in launch order; the last one is the top that commands and show() act
	 * on.
	 */
	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	/**
	 * Services started and not yet stopped by themselves.
	 */
	private final List<ServiceController<? extends Service>> services = new ArrayList<>();
	private Application app;
	/**
	 * Screenshots taken so far; it numbers the files 001.png, 002.png and so on.
	 */
	private int shots;
	/**
	 * Compared by reference, so a toast is printed only once while it stays the latest.
	 */
	private CharSequence lastToast;
	/**
	 * The wall time the shadow clock was last advanced to.
	 */
	private Instant clock = Instant.now();

	public static void main(String[] args) {
		// Runs only the run method, under its RobolectricTestRunner, and prints the trace of any
		// failure.
		for (Failure failure : new JUnitCore().run(Request.method(Start.class, "run")).getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(0);
	}

	@Test
	public void run() throws Exception {
		// Every media source reports a 600000 ms duration and no preparation delay.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600000, 0));
		RecServer server = new RecServer(0, new File("stubs/recserver"));
		app = RuntimeEnvironment.getApplication();
		// commit() writes synchronously, so the address is in place before the first activity
		// starts.
		app.getSharedPreferences("rec_settings", Context.MODE_PRIVATE).edit()
				.putString("server_url", server.base).commit();
		new File("target/screens").mkdirs();
		System.out.println(HELP);
		System.out.println("rec server stand-in at " + server.base);
		launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
		// Reset after launch so the time spent building the first activity is not added to the
		// app's clock.
		clock = Instant.now();
		settle();
		show();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		for (String line; !stack.isEmpty() && (line = in.readLine()) != null;) {
			// A blank line splits to a single empty word and falls to the default case.
			String[] words = line.trim().split("\\s+");
			if (words[0].equals("quit")) {
				break;
			}
			try {
				command(words);
			} catch (RuntimeException e) {
				System.out.println("! " + e);
			}
			settle();
			show();
		}
		if (stack.isEmpty()) {
			System.out.println("== the app has quit");
		}
		server.stop();
	}

	private Activity top() {
		// Callers must only call this while the stack is non-empty.
		return stack.get(stack.size() - 1).get();
	}

	private Dialog dialog() {
		// The latest dialog may already be dismissed, hence the showing check.
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	private void command(String[] w) throws Exception {
		Activity activity = top();
		Dialog dialog = dialog();
		switch (w[0]) {
			case "click": {
				int id = app.getResources().getIdentifier(w[1], "id", app.getPackageName());
				// When a showing dialog has a view with the id, that view is preferred over the
				// activity's.
				View view = dialog != null ? dialog.findViewById(id) : null;
				if (view == null) {
					view = activity.findViewById(id);
				}
				// a finger on the middle of the view: the touch goes to whatever is there
				int[] at = new int[2];
				view.getLocationInWindow(at);
				// A touch in window coordinates goes to the root: a view at (40,100) sized 80x30
				// is touched at (80,115).
				touch(view.getRootView(), at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f);
				break;
			}
			case "tap": {
				CtrlView board = activity.findViewById(R.id.theBoard);
				for (int i = 1; i + 1 < w.length; i += 2) {
					// Arguments come as row then column; with offset 10 and tileSize 40, column 3
					// gives x = 10+120+20 = 150. Pairs are read while two words remain, so a lone
					// trailing number is ignored.
					float x = board.offsetX + Integer.parseInt(w[i + 1]) * board.tileSize + board.tileSize / 2f;
					float y = board.offsetY + Integer.parseInt(w[i]) * board.tileSize + board.tileSize / 2f;
					touch(board, x, y);
				}
				break;
			}
			case "key": {
				// An unknown key name gives -1, and the array lookup below then throws.
				int code = Arrays.asList("back", "menu", "volup", "voldown").indexOf(w[1]);
				code = new int[] { KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU,
						KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN }[code];
				// Sends a down and an up, to the dialog if one is showing.
				for (int action : new int[] { KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP }) {
					KeyEvent event = new KeyEvent(action, code);
					if (dialog != null) {
						dialog.dispatchKeyEvent(event);
					} else {
						activity.dispatchKeyEvent(event);
					}
				}
				break;
			}
			case "menu": {
				// A fresh menu is built for each command and filled through create then prepare,
				// in the order Android uses before showing one.
				RoboMenu menu = new RoboMenu(activity);
				activity.onCreateOptionsMenu(menu);
				activity.onPrepareOptionsMenu(menu);
				if (w.length == 1) {
					for (int i = 0; i < menu.size(); i++) {
						MenuItem item = menu.getItem(i);
						System.out.println("  menu " + app.getResources().getResourceEntryName(item.getItemId())
								+ ": " + item.getTitle());
					}
				} else {
					activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(
							app.getResources().getIdentifier(w[1], "id", app.getPackageName())));
				}
				break;
			}
			case "button": {
				int which = Arrays.asList("positive", "negative", "neutral").indexOf(w[1]);
				((AlertDialog) dialog).getButton(new int[] { AlertDialog.BUTTON_POSITIVE,
						AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }[which]).performClick();
				break;
			}
			case "wait":
				// Each second sleeps in real time and then settles, so delayed work comes due at
				// the real pace.
				for (int i = 0; i < Integer.parseInt(w[1]); i++) {
					Thread.sleep(1000);
					settle();
				}
				break;
			case "js": {
				// what the rec page's JavaScript would call on its interface "rec"
				Object js = shadowOf(((RecActivity) activity).webView).getJavascriptInterface("rec");
				for (Method method : js.getClass().getMethods()) {
					// Methods are matched by name and argument count, and every overload that
					// matches is invoked. int parameters are parsed from the words; all others get
					// the word as a String.
					if (method.getName().equals(w[1]) && method.getParameterCount() == w.length - 2) {
						Object[] args = new Object[w.length - 2];
						for (int i = 0; i < args.length; i++) {
							args[i] = method.getParameterTypes()[i] == int.class ? (Object) Integer.parseInt(w[i + 2]) : w[i + 2];
						}
						System.out.println("  js " + w[1] + " answered " + method.invoke(js, args));
					}
				}
				break;
			}
			case "open":
				// Notifications are numbered from 1, as show() prints them.
				notifications().get(Integer.parseInt(w[1]) - 1).contentIntent.send();
				break;
			default:
				System.out.println(HELP);
		}
	}

	private static void touch(View view, float x, float y) {
		// Down and up with the same timestamp make a tap.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Moves the app's clock on as far as real time went, runs what is due on the main thread, and
	 * starts or ends the activities and services asked for.
	 */
	private void settle() throws Exception {
		// Runs at most 20 rounds of 50 ms. It stops at the first round after round 0 in which no
		// activity started or finished. Service changes alone do not set changed.
		for (int round = 0; round < 20; round++) {
			Thread.sleep(50);
			Instant now = Instant.now();
			// Advancing the shadow clock by real elapsed time lets posted delayed work run when it
			// would on a device.
			ShadowSystemClock.advanceBy(Duration.between(clock, now));
			clock = now;
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = false;
			for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
				ServiceController<? extends Service> service = Robolectric.buildService(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class), intent);
				// Creates the service and delivers one start command with flags 0 and start id 1.
				services.add(service.create().startCommand(0, 1));
				System.out.println("-> service " + intent.getComponent().getShortClassName() + " started");
			}
			for (ServiceController<? extends Service> service : new ArrayList<>(services)) {
				if (shadowOf(service.get()).isStoppedBySelf()) {
					service.destroy();
					services.remove(service);
					System.out.println("-> service " + service.get().getClass().getSimpleName() + " stopped");
				}
			}
			// Only intents for a component in this app's package are launched; others are printed
			// with their extras.
			for (Intent intent; (intent = shadowOf(app).getNextStartedActivity()) != null; changed = true) {
				if (intent.getComponent() != null
						&& intent.getComponent().getPackageName().equals(app.getPackageName())) {
					launch(intent);
				} else {
					System.out.println("-> intent for another app: " + intent
							+ (intent.getExtras() != null ? " " + intent.getExtras() : ""));
				}
			}
			// Walks from the top down so removals do not shift the indices still to visit.
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					boolean wasTop = i == stack.size() - 1;
					stack.remove(i).pause().stop().destroy();
					// When the top finishes and the one below is still live, that one is restarted
					// and resumed, as on returning to it; if it is finishing too, a later step of
					// the loop removes it.
					if (wasTop && !stack.isEmpty() && !top().isFinishing()) {
						stack.get(stack.size() - 1).restart().resume();
					}
					changed = true;
				}
			}
			if (!changed && round > 0) {
				return;
			}
		}
	}

	private void launch(Intent intent) throws Exception {
		if (!stack.isEmpty()) {
			// The old top is paused and stopped before the new one is set up.
			stack.get(stack.size() - 1).pause().stop();
		}
		stack.add(Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup());
	}

	private List<Notification> notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
	}

	/** Prints the activity, its visible texts, the dialog, the board, the notifications, a toast. */
	private void show() throws Exception {
		if (stack.isEmpty()) {
			return;
		}
		Activity activity = top();
		System.out.println("== " + activity.getClass().getSimpleName());
		View root = activity.getWindow().getDecorView();
		print(root, "  ");
		Dialog dialog = dialog();
		if (dialog != null) {
			System.out.println("  -- dialog");
			print(dialog.getWindow().getDecorView(), "    ");
		}
		CtrlView board = activity.findViewById(R.id.theBoard);
		if (board != null) {
			for (int row = 0; row < board.rows; row++) {
				StringBuilder line = new StringBuilder("  |");
				for (int col = 0; col < board.cols; col++) {
					int tile = board.board[row][col];
					// Empty tiles (0) print as "."; any other tile prints as a letter from its
					// index in tileIds, so index 2 gives 'C'. binarySearch needs tileIds sorted.
					line.append(tile == 0 ? " ." : " " + (char) ('A' + Arrays.binarySearch(board.tileIds, tile)));
				}
				System.out.println(line.append(" |"));
			}
		}
		int n = 0;
		for (Notification notification : notifications()) {
			// The notification's content view is inflated so its texts can be printed like any
			// other view.
			View content = notification.contentView.apply(app, null);
			System.out.println("  notification " + ++n);
			print(content, "    ");
		}
		CharSequence toast = ShadowToast.getTextOfLatestToast();
		if (toast != null && toast != lastToast) {
			System.out.println("  toast: " + toast);
			lastToast = toast;
		}
		// The dialog is drawn centred over the activity: a 540x960 root and a 480x300 dialog
		// window give a shift of (30,330).
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		root.draw(canvas);
		if (dialog != null) {
			View window = dialog.getWindow().getDecorView();
			canvas.translate((root.getWidth() - window.getWidth()) / 2f, (root.getHeight() - window.getHeight()) / 2f);
			window.draw(canvas);
		}
		// Three-digit numbering keeps the files in order when sorted by name.
		File file = new File("target/screens", String.format("%03d.png", ++shots));
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("  screenshot " + file);
	}

	private void print(View view, String indent) {
		// Views that are not visible are skipped, together with their whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only views with a positive id get a resource-name label.
		String id = view.getId() > 0 ? "[" + app.getResources().getResourceEntryName(view.getId()) + "] " : "";
		if (view instanceof WebView) {
			System.out.println(indent + "(web page " + shadowOf((WebView) view).getLastLoadedUrl() + ")");
		} else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(indent + id + ((TextView) view).getText().toString().replace("\n", " / "));
		} else if (view instanceof ImageView && !id.isEmpty()) {
			System.out.println(indent + id + "(image)");
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// For a ViewAnimator, only the child on display is printed.
				if (!(group instanceof android.widget.ViewAnimator)
						|| i == ((android.widget.ViewAnimator) group).getDisplayedChild()) {
					print(group.getChildAt(i), indent);
				}
			}
		}
	}
}
