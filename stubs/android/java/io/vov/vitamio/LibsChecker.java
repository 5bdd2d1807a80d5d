// Stand-in for the Vitamio player (io.vov.vitamio), not served by any registry here: its native
// libraries are never needed, as the stand-in plays through android.widget.VideoView.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

	public static boolean checkVitamioLibs(Activity activity) {
		return true;
	}
}
