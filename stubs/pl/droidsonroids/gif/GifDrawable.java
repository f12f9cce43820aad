/*
 * Stand-in for android-gif-drawable's GifDrawable. The library is served only as an AAR whose
 * native decoder needs Android's libjnigraphics, libandroid and liblog, so it can't load under
 * Robolectric. This one shows the resource's image (its first frame) and keeps the animation's
 * running state, which start() and stop() set; it is not running until started.
 */
package pl.droidsonroids.gif;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;

import java.io.IOException;
import java.io.InputStream;

public class GifDrawable extends BitmapDrawable {
	private boolean playing;

	/** @throws IOException when the resource can't be read as an image */
	public GifDrawable(Resources res, int id) throws IOException {
		super(res, decode(res, id));
	}

	private static Bitmap decode(Resources res, int id) throws IOException {
		try (InputStream in = res.openRawResource(id)) {
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			if (bitmap == null) {
				throw new IOException("not an image: resource " + id);
			}
			return bitmap;
		} catch (Resources.NotFoundException e) {
			throw new IOException(e);
		}
	}

	public void start() {
		playing = true;
		invalidateSelf();
	}

	public void stop() {
		playing = false;
		invalidateSelf();
	}

	public boolean isPlaying() {
		return playing;
	}
}
