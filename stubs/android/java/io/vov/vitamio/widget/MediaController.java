// Stand-in for the Vitamio player (io.vov.vitamio), not served by any registry here: Android's
// media controller.
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {

	public MediaController(Context context) {
		super(context);
	}
}
