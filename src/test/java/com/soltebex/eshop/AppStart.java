package com.soltebex.eshop;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.soltebex.backend.ShopBackend;
import com.soltebex.eshop.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the backend replacement and the launcher screen under Robolectric. Prints the texts the
 * home screen shows and writes target/home.png. Run by README's start command, not by the test run.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart extends ShopTestCase {

	/**
	 * visible() gives the window a size, which the bitmap takes. The screen is 360x640 dp at
	 * xxhdpi, so 1080x1920 pixels.
	 */
	@Test
	public void start() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		View root = main.getWindow().getDecorView();
		String hot = ShopBackend.data().getAsJsonArray("hot").get(0).getAsJsonObject().get("goodslabel").getAsString();
		// Waits for the first hot product's label, so the picture is taken after the home data has
		// arrived.
		waitFor(() -> texts(root).contains(hot));
		System.out.println("---- home screen ----\n" + texts(root) + "---------------------");
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/home.png");
		// Creates target on a first run.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + png.getAbsolutePath());
	}
}
