package com.galvolia.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galvolia.R;
import com.galvolia.Stand;
import com.galvolia.activity.MainActivity;
import com.galvolia.views.pulltorefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The start, as README tells: `mvn -q test -Dtest=StartRun`. Starts the stand-in, points the app at
 * it, launches the manifest's launcher, waits for MainActivity's task list, visits the tabs and saves
 * a PNG of each screen under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRun {

	/**
	 * A relative path, so the files land under the working directory the tests run in.
	 */
	private static final File SCREENS = new File("target/screens");

	@Test
	public void start() throws IOException {
		System.out.println("stand-in backend at " + Stand.backend().url());
		MainActivity main = StartTest.launch();
		// The task list asks for its first page only after this delay.
		Screens.wait(500);
		Screens.rows((PullToRefreshListView) main.findViewById(R.id.list_robtask), 1);
		save(main, "1-tasks");
		Screens.tab(main, R.id.serviceButton);
		Screens.rows((PullToRefreshListView) main.findViewById(R.id.listview), 1);
		save(main, "2-services");
		Screens.tab(main, R.id.myButton);
		// The user center has no list to wait for, so it is saved right after its tab is built.
		save(main, "3-user-center");
	}

	/** Draws the window as it stands into target/screens/NAME.png. */
	static void save(Activity activity, String name) throws IOException {
		Screens.wait(300); // pictures from the stand-in arrive on loader threads
		View root = activity.getWindow().getDecorView();
		// The size follows the configured qualifiers: 360 by 640 dp at xhdpi's factor of 2 gives
		// 720 by 1280 px. NATIVE graphics mode makes draw() fill in real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// An existing directory is fine here; the result of mkdirs is not needed.
		SCREENS.mkdirs();
		File file = new File(SCREENS, name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen " + file);
	}
}
