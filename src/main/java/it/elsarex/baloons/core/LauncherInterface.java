/*
 * Operations on the launcher: close it, show a popup, toggle ads.
 */
package it.elsarex.baloons.core;

public interface LauncherInterface {
	void closeLauncher();

	void showLitePopup(boolean p);
	
	void showAds();

	void hideAds();

}
