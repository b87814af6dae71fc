/*
 * Puts the help image on the root layer at depth 2000, above the game, stretched by multWidth
 * across and multHeight down to fill the screen.
 */
package it.elsarex.baloons.core;

import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.Pointer;

/**
 * The help page, over the whole screen. A tap closes it by destroying il.
 */
public class InfoPageLayer {

	ImageLayer il;

	public InfoPageLayer() {
		Image helpImage = PlayN.assets().getImage("images/help.png");
		il = PlayN.graphics().createImageLayer(helpImage);
		il.setScale(BaloonsAndroid.multWidth, BaloonsAndroid.multHeight);
		il.setDepth(2000f);
		PlayN.graphics().rootLayer().add(il);
	}

	public void onPointerStart(Pointer.Event event) {
		il.destroy();
	}
}
