/*
 * Runs the app's start as a standalone program: main runs the single JUnit method through
 * JUnitCore, prints each failure's trace and exits with 0 or 1. Runner switches on
 * content-provider installation in Robolectric's test environment before each test is set up.
 * start then loops in 50 ms rounds: it launches each newly started activity on top of the previous
 * one, updates the fake running-task list, destroys activities that finished, and advances the
 * main looper. Once nothing new has started for 40 rounds, it draws the top activity's window and
 * any showing dialogs into one bitmap through drawAndPrint and writes the PNG.
 */
package com.cylazo.dionote;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.internal.AndroidSandbox;
import org.robolectric.internal.bytecode.Sandbox;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start (README): plays the system's part under Robolectric. The launcher intent of the manifest
 * starts its activity in the manifest's application, whose content providers are created before its
 * onCreate; each activity a screen starts is started in turn, with the running-task list the system
 * keeps; the main looper runs with the clock until the app is quiet. Prints the activity that shows and its visible texts, and saves its window as
 * target/start.png. Not a test: the test command does not run it.
 */
@RunWith(AppStart.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	public static void main(String[] args) {
		// Failures are printed here because the program is run outside the test command, and the
		// exit status carries the outcome.
		Result result = JUnitCore.runClasses(AppStart.class);
		result.getFailures().forEach(f -> System.out.println(f.getTrace()));
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	/** Has Robolectric create the manifest's content providers before the application's onCreate, as Android does. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
			// The environment is typed only as Object here, so the setter is found and called by
			// reflection. It must run before super.beforeTest, which sets up the application.
			Object environment = ((AndroidSandbox) sandbox).getTestEnvironment();
			environment.getClass().getMethod("setInstallContentProviders", boolean.class).invoke(environment, true);
			super.beforeTest(sandbox, method, bootstrappedMethod);
		}
	}

	@Test
	public void start() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager am = (ActivityManager) app.getSystemService(Application.ACTIVITY_SERVICE);
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		List<ActivityController<? extends Activity>> task = new ArrayList<>();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// quiet counts rounds in which no activity was started and is reset on each launch. The
		// loop therefore ends after 40 consecutive idle rounds, about 2 s of looper time (40 × 50
		// ms).
		for (int quiet = 0; quiet < 40; quiet++) {
			if (intent != null) {
				// A newly started activity covers the current top one, which is paused and stopped
				// first, as the system would do.
				if (!task.isEmpty()) task.get(task.size() - 1).pause().stop();
				ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
				top.topActivity = intent.getComponent();
				// The reported task has the new activity on top and counts it too: with one
				// activity already in the list, numActivities is 2.
				top.numActivities = task.size() + 1;
				shadowOf(am).setTasks(Collections.singletonList(top));
				ActivityController<? extends Activity> c = Robolectric.buildActivity(
						Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
				// An activity that finishes during onCreate is not started or resumed. It is still
				// added so the cleanup loop below destroys it.
				if (!c.get().isFinishing()) c.start().postCreate(null).resume().visible();
				task.add(c);
				quiet = 0;
			}
			// The loop walks a copy because it removes from task while iterating; destroy returns
			// the controller, so the same call both destroys and removes it.
			for (ActivityController<? extends Activity> c : new ArrayList<>(task))
				if (c.get().isFinishing()) task.remove(c.destroy());
			// The real sleep gives other threads time to post their results. idleFor then moves
			// the looper clock 50 ms and runs whatever is due.
			Thread.sleep(50);
			looper.idleFor(Duration.ofMillis(50));
			// Consumes the next recorded start, or yields null when none is pending, which lets
			// quiet keep counting.
			intent = shadowOf(app).getNextStartedActivity();
		}
		// The top of the list is the activity the user would see; if every activity finished, the
		// list is empty and this throws.
		Activity shown = task.get(task.size() - 1).get();
		View window = shown.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size, so the window must have been laid out
		// by now.
		Bitmap png = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(png);
		System.out.println(shown.getClass().getName());
		drawAndPrint(window, canvas);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!d.isShowing()) continue;
			View v = d.getWindow().getDecorView();
			canvas.save();
			// Each dialog is centred on the window: a 1080-pixel-wide window with an 800-pixel
			// dialog gives an x offset of 140. save and restore keep the offset from carrying over
			// to the next dialog.
			canvas.translate((png.getWidth() - v.getWidth()) / 2f, (png.getHeight() - v.getHeight()) / 2f);
			System.out.println("dialog:");
			drawAndPrint(v, canvas);
			canvas.restore();
		}
		// The path is relative, so the file lands under target in the working directory.
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			png.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Draws the whole tree once from root, then walks it breadth-first through a list that grows
	 * as children are appended. It prints the non-empty text of every shown TextView; ViewGroups
	 * are only expanded, not printed.
	 */
	private static void drawAndPrint(View root, Canvas canvas) {
		root.draw(canvas);
		List<View> views = new ArrayList<>(Collections.singletonList(root));
		for (int i = 0; i < views.size(); i++) {
			View v = views.get(i);
			if (v instanceof ViewGroup)
				for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) views.add(((ViewGroup) v).getChildAt(k));
			else if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0)
				System.out.println("  " + ((TextView) v).getText());
		}
	}
}
