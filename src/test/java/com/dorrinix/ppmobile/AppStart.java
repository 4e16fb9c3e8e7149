package com.dorrinix.ppmobile;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

/**
 * The start: the app launched as its host launches it, on a first run. The launcher activity is
 * read from the manifest and started with a MAIN/LAUNCHER intent; each activity the app starts is
 * started in turn. Acting as the user, the launcher grants what the app asks for (runtime
 * permissions, the write-settings switch). The screen reached is written to target/start.png and
 * its title and texts are printed. Not a test: run it with
 * mvn -B -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class AppStart {

	@Test
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		AppOpsManager appOps = app.getSystemService(AppOpsManager.class);
		// A new install: writing settings waits for the user's switch.
		shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_DEFAULT);
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		ActivityController<? extends Activity> controller = null;
		while (intent != null) {
			System.out.println("started: " + (intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction()));
			if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
				PermissionsRequest request = shadowOf(controller.get()).getLastRequestedPermission();
				shadowOf(app).grantPermissions(request.requestedPermissions);
				int[] granted = new int[request.requestedPermissions.length];
				Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
				controller.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
			} else if (Settings.ACTION_MANAGE_WRITE_SETTINGS.equals(intent.getAction())) {
				shadowOf(appOps).setMode(AppOpsManager.OP_WRITE_SETTINGS, Process.myUid(), app.getPackageName(), AppOpsManager.MODE_ALLOWED);
				controller.pause().resume();
			} else {
				controller = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
				// On the permissions screen the user presses Next.
				View next = controller.get().findViewById(R.id.perm_btn_next);
				if (next != null) {
					next.performClick();
				}
			}
			shadowOf(Looper.getMainLooper()).idle();
			intent = shadowOf(app).getNextStartedActivity();
		}

		Activity activity = controller.get();
		View decor = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: " + activity.getClass().getSimpleName() + ", written to " + png);
		System.out.println("Title: " + activity.getTitle());
		System.out.println("Texts:");
		printTexts(activity.findViewById(android.R.id.content));
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText().toString().replace("\n", "\n  "));
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
