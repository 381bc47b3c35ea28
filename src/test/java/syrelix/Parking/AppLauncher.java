package syrelix.Parking;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import operator.OperatorServer;

/**
 * The start command (README): starts the operator stand-in, points the app at it, starts
 * StartActivity as the launcher does, follows it to MainActivity, prints the texts on screen and
 * saves a picture of the window to target/app-window.png. Not part of the default test run:
 * mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

	@Test
	public void start() throws Exception {
		// The property is set before the app starts, since the app reads its server address from
		// it.
		System.setProperty("parking.server", OperatorServer.start());
		try {
			MainActivity main = AppRun.start();
			AppRun.waitFor(() -> !main.splashScreen.isShowing(), 20000);
			// A fixed 1.5 s more of looper time after the splash closes.
			AppRun.waitFor(() -> false, 1500);

			View root = main.getWindow().getDecorView();
			// A display would have played the view animations (the splash fading out, the tutorial
			// fading in) to their end by now; a drawing on a Bitmap does not move them on.
			endAnimations(root);
			AppRun.idle();
			System.out.println("== " + main.getClass().getSimpleName() + ": texts on screen ==");
			printTexts(root);
			// The bitmap takes the decor view's laid-out size; createBitmap rejects a zero width
			// or height.
			Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(picture));
			File out = new File("target", "app-window.png");
			out.getParentFile().mkdirs();
			try (FileOutputStream stream = new FileOutputStream(out)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, stream);
			}
			System.out.println("== picture of the window: " + out.getAbsolutePath() + " ==");
		} finally {
			// Stopped in finally so that a failed run does not leave the server up.
			OperatorServer.stop();
		}
	}

	/**
	 * Clears the view's own animation and, for groups, the children kept only for a removal
	 * animation, then recurses.
	 */
	private static void endAnimations(View view) {
		view.clearAnimation();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			group.clearDisappearingChildren();
			for (int i = 0; i < group.getChildCount(); i++) {
				endAnimations(group.getChildAt(i));
			}
		}
	}

	private static void printTexts(View view) {
		// isShown is false when the view or any ancestor is not visible, so a hidden subtree is
		// skipped whole.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				System.out.println(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
