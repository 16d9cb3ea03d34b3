/*
 * Opens one activity under Robolectric for viewing a screen without a device. The activity is
 * named by the "activity" system property, with MainActivity as the default; a bare name is taken
 * from this package and a dotted name is used as given. The whole window is drawn into a PNG under
 * target/screens, and every visible text is printed. Native graphics mode and the fixed screen
 * qualifiers give the drawing real pixels and a fixed size.
 */
package net.jalrodex.qiblasalat;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric as a user meets it, only when asked for:
 * mvn -B test -Dtest=StartApp [-Dactivity=TvActivity]
 * Draws the screen to target/screens/ACTIVITY.png and prints the texts it shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		String name = System.getProperty("activity", "MainActivity");
		Class<? extends Activity> screen = Class.forName(name.contains(".") ? name : "net.jalrodex.qiblasalat." + name)
				.asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		// Runs tasks posted on the main looper during setup, so they are done before the root is
		// drawn.
		ShadowLooper.idleMainLooper();
		View root = activity.getWindow().getDecorView().getRootView();
		// The bitmap matches the laid-out root, so nothing is clipped or padded.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screens/" + screen.getSimpleName() + ".png");
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("== " + screen.getSimpleName() + " drawn to " + png);
		printTexts(root);
	}

	private static void printTexts(View view) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(((TextView) view).getText());
		// Children are visited depth-first in child order, so the printout follows the layout from
		// top to bottom.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				printTexts(((ViewGroup) view).getChildAt(i));
	}
}
