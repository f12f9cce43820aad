/*
 * Stand-in for android-gif-drawable's GifImageButton (see GifDrawable for why): an ImageButton
 * that layouts inflate and that shows a GifDrawable.
 */
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class GifImageButton extends ImageButton {
	public GifImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
