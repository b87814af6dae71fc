/*
 * Plays a sound by number: id 100 plays the asset sounds/100.
 */
package it.elsarex.baloons.core;

import playn.core.PlayN;

/**
 * The game's short sounds, by id: sounds/ID in the assets.
 */
public class Art {

	static void playSound(int id) {
		PlayN.assets().getSound("sounds/" + id).play();
	}
}
