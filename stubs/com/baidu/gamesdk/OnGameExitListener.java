// Stand-in for the Baidu game channel SDK's exit callback (the SDK is not rebuilt).
package com.baidu.gamesdk;

public interface OnGameExitListener {
	void onGameExit();
}
