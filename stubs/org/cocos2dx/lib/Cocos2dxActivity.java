// Stand-in for the Cocos2d-x engine's activity (the engine is not rebuilt): it keeps the running
// activity in _SINS, runs GL-thread work at once, and takes the engine's payItem calls.
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	public static Cocos2dxActivity _SINS;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		_SINS = this;
	}

	public void runOnGLThread(Runnable runnable) {
		runnable.run();
	}

	public void payItem(String val, String payindex, String paid) {
	}
}
