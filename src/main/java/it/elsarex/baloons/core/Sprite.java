/*
 * A sprite is in one of three states: waiting, loaded or failed. addCallback either answers at
 * once or queues the callback. SpriteLoader adds every frame and then calls onLoaded or onError
 * once, which answers the queued callbacks and clears the queue; a failure is kept for later
 * callers. width and height read the current frame, so they need at least one frame.
 */
package it.elsarex.baloons.core;

import java.util.ArrayList;
import java.util.List;

import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.ResourceCallback;

/**
 * Frames cut from one sprite sheet, shown one at a time in a single layer. Made by SpriteLoader;
 * callbacks run once the sheet and its frame list have loaded.
 */
public class Sprite {

	private final ImageLayer layer = PlayN.graphics().createImageLayer();
	private final List<Image> frames = new ArrayList<Image>();
	private final List<ResourceCallback<Sprite>> callbacks = new ArrayList<ResourceCallback<Sprite>>();
	private boolean loaded = false;
	private Throwable error;
	private int current = 0;

	public void addCallback(ResourceCallback<Sprite> callback) {
		if (loaded) {
			callback.done(this);
		} else if (error != null) {
			callback.error(error);
		} else {
			callbacks.add(callback);
		}
	}

	/**
	 * Shows frame index in the layer.
	 */
	public void setSprite(int index) {
		current = index;
		// index runs from 0 to numSprites() minus 1; outside that range List.get throws.
		layer.setImage(frames.get(index));
	}

	public ImageLayer layer() {
		return layer;
	}

	public float width() {
		return frames.get(current).width();
	}

	public float height() {
		return frames.get(current).height();
	}

	public int numSprites() {
		return frames.size();
	}

	void addFrame(Image frame) {
		frames.add(frame);
	}

	void onLoaded() {
		loaded = true;
		for (ResourceCallback<Sprite> callback : callbacks) {
			callback.done(this);
		}
		callbacks.clear();
	}

	void onError(Throwable err) {
		error = err;
		for (ResourceCallback<Sprite> callback : callbacks) {
			callback.error(err);
		}
		callbacks.clear();
	}
}
