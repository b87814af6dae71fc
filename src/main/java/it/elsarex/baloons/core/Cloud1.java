/*
 * A background cloud that starts at a random x across the screen and a random height between 20
 * and 20 plus 100 times multHeight. It drifts right on each update at a speed scaled by
 * multHeight, and it re-enters from the left at a new height once it is a full cloud width past
 * the right edge.
 */
package it.elsarex.baloons.core;

import playn.core.GroupLayer;

/**
 * A cloud that drifts right behind the other layers and wraps around to the left, like the sun.
 */
public class Cloud1 extends Entity {
	public static String TYPE = "Cloud1";

	public Cloud1(GroupLayer baloonLayer) {
		super(baloonLayer, 0, 0, 0);
		// Depth -20 draws it below layers with a higher depth.
		layer.setDepth(-20);
		y = 20f + (float) (Math.random() * getMaximumHeight());
		x = (float) (Math.random() * getMaximumWidth());
	}

	/**
	 * A cloud does not react to the pinch.
	 */
	public void update(float delta, float pinchX, float pinchY) {
		x += getVelocity() * delta;
		layer.setTranslation(x, y);

		// With a width of 800 and multHeight 1 it resets once x passes 960, and goes to -160, just
		// off the left edge.
		if (x > getWidth() + getMaximumWidth()) {
			x = -getWidth();
			y = 20f + (float) (Math.random() * getMaximumHeight());
		}
	}

	float getWidth() {
		return 160 * BaloonsAndroid.multHeight;
	}

	float getMaximumWidth() {
		return BaloonsAndroid.width;
	}

	float getMaximumHeight() {
		return 100 * BaloonsAndroid.multHeight;
	}

	float getVelocity() {
		return 0.005f * BaloonsAndroid.multHeight;
	}

	@Override
	public void setPos(float x, float y) {
		this.x = x;
		this.y = y;
		this.layer.setTranslation(x, y);
	}

	@Override
	String getImageName() {
		return "Cloud1.png";
	}

	@Override
	public void initPreLoad(GroupLayer baloonLayer) {
		baloonLayer.add(layer);
	}

	@Override
	public void initPostLoad(GroupLayer baloonLayer) {
	}
}
