/*
 * Builds a sprite in two asynchronous steps. The sheet image loads first, and only then is the
 * frame list fetched and cut into sub-images in list order, so frame 0 is the first entry. A
 * failure of the image, the text or the parsing reaches the sprite's onError. The sprite is
 * returned at once and has no frames until its callbacks fire.
 */
package it.elsarex.baloons.core;

import playn.core.Image;
import playn.core.Json;
import playn.core.PlayN;
import playn.core.ResourceCallback;

/**
 * Makes a Sprite from a sheet and the JSON file that lists its frames:
 * {"sprites":[{"x":0,"y":0,"w":36,"h":26},...]}.
 */
public class SpriteLoader {

	public static Sprite getSprite(final String imagePath, final String jsonPath) {
		final Sprite sprite = new Sprite();
		final Image sheet = PlayN.assets().getImage(imagePath);
		sheet.addCallback(new ResourceCallback<Image>() {
			@Override
			public void done(Image image) {
				PlayN.assets().getText(jsonPath, new ResourceCallback<String>() {
					@Override
					public void done(String text) {
						try {
							Json.Array frames = PlayN.json().parse(text).getArray("sprites");
							for (int i = 0; i < frames.length(); i++) {
								Json.Object frame = frames.getObject(i);
								sprite.addFrame(sheet.subImage(frame.getNumber("x"), frame.getNumber("y"),
										frame.getNumber("w"), frame.getNumber("h")));
							}
						} catch (RuntimeException e) {
							sprite.onError(e);
							return;
						}
						sprite.onLoaded();
					}

					@Override
					public void error(Throwable err) {
						sprite.onError(err);
					}
				});
			}

			@Override
			public void error(Throwable err) {
				sprite.onError(err);
			}
		});
		return sprite;
	}
}
