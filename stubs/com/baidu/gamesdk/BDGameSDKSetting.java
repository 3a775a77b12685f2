// Stand-in for the Baidu game channel SDK's init settings (the SDK is not rebuilt).
package com.baidu.gamesdk;

public class BDGameSDKSetting {

	public enum Domain { RELEASE }

	public enum Orientation { LANDSCAPE, PORTRAIT }

	public Orientation orientation;

	public void setAppID(int appId) {
	}

	public void setAppKey(String appKey) {
	}

	public void setDomain(Domain domain) {
	}

	public void setOrientation(Orientation orientation) {
		this.orientation = orientation;
	}
}
