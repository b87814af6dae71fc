/*
 * Subclasses name their image and decide in initPreLoad where the layer goes. x, y and angle are
 * read when the load callback runs, not when the constructor starts, and initPostLoad is the hook
 * for work that needs the loaded size.
 */
package it.elsarex.baloons.core;

import playn.core.GroupLayer;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.ResourceCallback;

/**
 * A background thing drawn from one image under images/. The layer is made at once and handed to
 * initPreLoad with the group; once the image has loaded it is centred on its origin, scaled by
 * multHeight, placed at x, y and initPostLoad runs.
 */
public abstract class Entity {

	ImageLayer layer;
	float x;
	float y;
	float angle;

	public Entity(final GroupLayer groupLayer, float px, float py, float pangle) {
		this.x = px;
		this.y = py;
		this.angle = pangle;
		Image image = PlayN.assets().getImage("images/" + getImageName());
		layer = PlayN.graphics().createImageLayer(image);
		// Runs inside the base constructor, so a subclass's own field initialisers and constructor
		// body have not run yet.
		initPreLoad(groupLayer);
		image.addCallback(new ResourceCallback<Image>() {
			@Override
			public void done(Image image) {
				// Centring the origin makes x, y the middle of the image, and scale and rotation
				// turn about that point.
				layer.setOrigin(image.width() / 2f, image.height() / 2f);
				layer.setScale(BaloonsAndroid.multHeight);
				layer.setRotation(angle);
				layer.setTranslation(x, y);
				initPostLoad(groupLayer);
			}

			@Override
			public void error(Throwable err) {
				// On failure the layer keeps its default transform and initPostLoad is never
				// called.
				PlayN.log().error("Error loading image!", err);
			}
		});
	}

	abstract String getImageName();

	public abstract void setPos(float x, float y);

	public abstract void initPreLoad(GroupLayer groupLayer);

	public abstract void initPostLoad(GroupLayer groupLayer);
}
