/*
 * Drives an animated bird sprite that flies left to right at a random speed, can be caught by a
 * tap, and pops any balloon it passes. As with Bat, it waits for the sprite to load. Each update
 * then animates it, eases the tap enlargement, turns the first catch into a fall with a bird
 * sound, moves it, and tests the passed balloons against its new position. Birds that have not
 * fallen wrap from the right edge back to the left at a random height, and fallen ones are flagged
 * toBeRemoved once they pass the bottom or right edge.
 */
package it.elsarex.baloons.core;

import java.util.List;

import playn.core.GroupLayer;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.ResourceCallback;
import playn.core.Sound;

import pythagoras.f.Transform;

public class Bird {
    
    private static int CATCHED_RADIUS = 80;

    // Images
    public static String IMAGE = "sprites/bird.png";
    public static String IMAGE_2 = "sprites/bird_2.png";
    public static String JSON = "sprites/bird.json";

    // Sounds
    private static final Sound birdSound = PlayN.assets().getSound("sounds/bird2");

    // Radiants
    private float angle;
    
    private int spriteIndex = 0;
    private boolean hasLoaded = false;
    /**
     * Extra speed in [0, 0.3), fixed for each bird, so birds fly at different speeds.
     */
    private final float varVelo = (float) (Math.random() * .3);
    float deltaTot = 0.0f;
    boolean scaled = false;
    public boolean boomed = false;
    float scaledDelta = 0.0f;
    public boolean toBeRemoved = false;

    int catched = 0;

    private Sprite sprite;

    public Bird(final GroupLayer peaLayer, final float x, final float y) {
        // Half of the birds use the second image; both images share one frame layout file.
        if(Math.random() < 0.5) {
            this.sprite = SpriteLoader.getSprite(IMAGE, JSON);
        } else {
            this.sprite = SpriteLoader.getSprite(IMAGE_2, JSON);
        }
        this.sprite.addCallback(new ResourceCallback<Sprite>() {
            @Override
            public void done(Sprite sprite) {
                sprite.setSprite(spriteIndex);
                sprite.layer().setOrigin(sprite.width() / 2f, sprite.height() / 2f);
                sprite.layer().setScale(BaloonsAndroid.multHeight * 2);
                sprite.layer().setTranslation(x, y);
                peaLayer.add(sprite.layer());
                hasLoaded = true;
            }
            @Override 
            public void error(Throwable err) {
              PlayN.log().error("Error loading image!", err);
            }
          });
    }

    public void update(float delta, final List<Baloon> baloons, float pinchX, float pinchY) {
        if (hasLoaded) {
            this.deltaTot += delta;
            if (scaled) {
                this.scaledDelta += delta;
            }
            if (deltaTot >= 100) {
                this.spriteIndex = (spriteIndex + 1) % this.sprite.numSprites();
                this.sprite.setSprite(spriteIndex);
                deltaTot = 0.0f;
            }
            final ImageLayer layer = this.sprite.layer();
            final Transform t = layer.transform();
            // Steps the tap enlargement back through 1.14 and 1.07 to 1.0 at 100, 200 and 300 time
            // units after the tap.
            if (scaledDelta >= 300) {
                layer.setScale(1.0f * BaloonsAndroid.multHeight * 2);
                scaled = false;
                scaledDelta = 0.0f;
            } else if (scaledDelta >= 200) {
                layer.setScale(1.07f * BaloonsAndroid.multHeight * 2);
            } else if (scaledDelta >= 100) {
                layer.setScale(1.14f * BaloonsAndroid.multHeight * 2);
            }
            // This runs before the tap test, so a tap takes effect on the next update. catched moves
            // past 1 so the sound plays once.
            if (catched == 1) {
                boomed = true;
                try {
                    birdSound.play();
                }
                catch (Exception e) {
                    // no ok
                }
                catched++;
            }
            if (boomed) {
                if (t.ty() > PlayN.graphics().height() || t.tx() > PlayN.graphics().width()) {
                    layer.destroy();
                    toBeRemoved = true;
                }
            }
            if (pinchX >= 0) {
                // The same 80 pixel square tap box as in Bat.
                if ((t.tx() - CATCHED_RADIUS <= pinchX) && (pinchX <= t.tx() + CATCHED_RADIUS) && (t.ty() - CATCHED_RADIUS <= pinchY)
                    && (pinchY <= t.ty() + CATCHED_RADIUS)) {
                    layer.setScale(1.2f * BaloonsAndroid.multHeight * 2);
                    scaled = true;
                    this.catched++;
                }
            }
            // set the new x and y
            float x = t.tx() + ((getVelocity() * delta));
            float y = t.ty();
            // Falling replaces the unchanged y with a drop four times the forward step, while x
            // keeps moving right.
            if (boomed) {
                // falling object
                y = t.ty() + getVelocity() * delta * 4;
            }

            // Check if we are over the max x
            if (x > getWidth() + getMaximumWidth()) {
                // bring the layer to the left
                x = -getWidth();
                // The wrap happens only past the width plus the bird's own width (73 times the
                // factor), so the bird leaves fully before it reappears. It re-enters at a height
                // from 10 to 10 plus 280 times the factor, so at factor 1 that is 10 to 290.
                y = (float) (Math.random() * getMaximumHeight()) + 10;
            }
            layer.setTranslation(x, y);
            // check for collisions
            for (Baloon b : baloons) {
                if (!b.boomed) {
                    // The same rounded test as in Bat (±5 vertically, ±35 horizontally); because a
                    // bird keeps one height, it pops only balloons that rise through its path.
                    if ((Math.round(y) - 5 <= Math.round(b.y)) && (Math.round(b.y) <= Math.round(y) + 5)
                            && (Math.round(x) - 35 <= Math.round(b.x)) && (Math.round(b.x) <= Math.round(x) + 35)) {
                        b.boom();
                        b.destroiedByOthers = true;
                    }
                }

            }

        }

    }

    float getWidth() {
        return 73 * BaloonsAndroid.multHeight;
    }

    float getMaximumWidth() {
        return BaloonsAndroid.width;
    }

    float getMaximumHeight() {
        return 280 * BaloonsAndroid.multHeight;
    }

    float getVelocity() {
        // Speed runs from 0.083 up to just under 0.383, times the height factor; at factor 1 and
        // delta 16, the step is about 1.3 to 6.1 pixels.
        return (0.083f + varVelo) * BaloonsAndroid.multHeight;
    }

    public void destroy() {
        this.sprite.layer().destroy();
        
    }

}
