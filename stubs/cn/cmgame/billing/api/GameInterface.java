// Stand-in for the billing SDK (the billing service is not rebuilt): nothing is ever paid here,
// every purchase answers the failed result; music is on unless the player turns it off.
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GameInterface {
	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object obj);
	}

	private static boolean musicEnabled = true;

	public static void initializeApp(Activity activity) {
		Log.i("GameInterface", "billing initialised for " + activity.getPackageName());
	}

	public static void doBilling(Context context, boolean useSms, boolean repeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		callback.onResult(2, billingIndex, null);
	}

	public static boolean isMusicEnabled() {
		return musicEnabled;
	}

	public static void setMusicEnabled(boolean enabled) {
		musicEnabled = enabled;
	}
}
