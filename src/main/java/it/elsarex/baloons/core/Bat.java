/*
 * Drives an animated bat sprite that wanders in random directions, can be caught by a tap, and
 * pops any balloon it flies through. The constructor requests the sprite sheet, and only after
 * loading finishes is the layer added and update() allowed to act. Each update advances the
 * animation frame, eases back a tap enlargement, turns a first catch into a fall with a sound,
 * steers away from the edges, moves the layer, and then tests every balloon in the passed list
 * against the new position. Callers read toBeRemoved once a fallen bat has left the screen.
 */
package it.elsarex.baloons.core;

import java.util.List;
import java.util.Random;

import playn.core.GroupLayer;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.ResourceCallback;

import pythagoras.f.Transform;

public class Bat {
    enum Direction {
        UP,
        DOWN,
        LEFT,
        RIGHT
    }
    /**
     * Half-width of the square tap box around the bat; unlike the layer scale, it is not scaled
     * with the screen.
     */
    private static int CATCHED_RADIUS = 80;

    // Images
    public static String IMAGE = "sprites/bat.png";
    public static String JSON = "sprites/bat.json";

    // Explosion
    public static String IMAGE_EXPLOSION = "sprites/explosion.png";
    public static String JSON_EXPLOSION = "sprites/explosion.json";

    // Radiants
    private float angle;

    private int spriteIndex = 0;
    private boolean hasLoaded = false;
    private GroupLayer peaL = null;

    Random r = new Random();
    float deltaTot = 0.0f;
    float dirDelta = 0.0f;
    float scaledDelta = 0.0f;
    float life = 0.0f;
    public boolean toBeRemoved = false;
    public boolean boomed = false;
    private float boomDeltaStart = 0;
    /**
     * Current heading; it starts rightward, is redrawn every 700 time units, and is forced when an
     * edge is near.
     */
    Direction dir = Direction.RIGHT;
    boolean scaled = false;
    /**
     * Count of taps that landed on the bat; only its step to 1 is acted on.
     */
    int catched = 0;
    /**
     * Base speed before screen scaling; setVelocity() replaces it.
     */
    float velocity = 0.383f;
    /**
     * Both sprite sheets are requested as each instance is built, before the constructor body
     * runs.
     */
    private Sprite sprite = SpriteLoader.getSprite(IMAGE, JSON);
    private Sprite spriteExpl = SpriteLoader.getSprite(IMAGE_EXPLOSION, JSON_EXPLOSION);

    public Bat(final GroupLayer peaLayer, final float x, final float y) {
        peaL = peaLayer;
        this.sprite.addCallback(new ResourceCallback<Sprite>() {
            @Override
            public void done(Sprite sprite) {
                sprite.setSprite(spriteIndex);
                sprite.layer().setOrigin(sprite.width() / 2f, sprite.height() / 2f);
                sprite.layer().setScale(BaloonsAndroid.multHeight * 2);
                sprite.layer().setTranslation(x, y);
                peaLayer.add(sprite.layer());
                // update() does nothing until this flag is set, so a bat whose load failed stays
                // inert.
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
            this.life += delta;
            if (scaled) {
                this.scaledDelta += delta;
            }
            // Advances one animation frame every 100 time units, wrapping around with the frame
            // count.
            if (deltaTot >= 100) {
                this.spriteIndex = (spriteIndex + 1) % this.sprite.numSprites();
                this.sprite.setSprite(spriteIndex);
                deltaTot = 0.0f;
            }
            final ImageLayer layer = this.sprite.layer();
            final Transform t = layer.transform();
            
            // A tap sets the scale to 1.2. This ladder then steps it to 1.14, 1.07 and back to 1.0
            // at 100, 200 and 300 time units after the tap, and clears the timer.
            if (scaledDelta >= 300) {
                layer.setScale(1.0f * BaloonsAndroid.multHeight * 2);
                scaled = false;
                scaledDelta = 0.0f;
            } else if (scaledDelta >= 200) {
                layer.setScale(1.07f * BaloonsAndroid.multHeight * 2);
            } else if (scaledDelta >= 100) {
                layer.setScale(1.14f * BaloonsAndroid.multHeight * 2);
            }
            // This runs before the tap test below, so a tap takes effect on the next update. catched
            // moves past 1 so the sound plays once.
            if (catched == 1) {
                boomed = true;
                try {
                    Art.playSound(100);
                }
                catch (Exception e) {
                    // no ok
                }
                catched++;
            }
            if (boomed) {
                // A fallen bat is removed once it drops below the bottom or passes the right edge.
                if (t.ty() > PlayN.graphics().height() || t.tx() > PlayN.graphics().width()) {
                    layer.destroy();
                    toBeRemoved = true;
                }
            }
            if (pinchX >= 0) {
                // With the bat at (300, 200), taps with x from 220 to 380 and y from 120 to 280
                // count as a catch.
                if ((t.tx() - CATCHED_RADIUS <= pinchX) && (pinchX <= t.tx() + CATCHED_RADIUS) && (t.ty() - CATCHED_RADIUS <= pinchY)
                    && (pinchY <= t.ty() + CATCHED_RADIUS)) {
                    layer.setScale(1.2f * BaloonsAndroid.multHeight * 2);
                    scaled = true;
                    this.catched++;
                }
            }
            this.dirDelta += delta;

            // Every 700 time units one of the four headings is picked at random, and the same
            // heading may come up again.
            if (this.dirDelta >= 700) {
                switch (r.nextInt(4)) {
                    case 0:
                        dir = Direction.UP;
                        break;
                    case 1:
                        dir = Direction.DOWN;
                        break;
                    case 2:
                        dir = Direction.LEFT;
                        break;
                    case 3:
                        dir = Direction.RIGHT;
                        break;
                }
                this.dirDelta = 0.0f;
            }

            float x, y;

            if (dir == Direction.RIGHT) {
                // set the new x and y
                x = t.tx() + ((getVelocity() * delta) / 2);
                y = t.ty();
            } else if (dir == Direction.DOWN) {
                x = t.tx();
                y = t.ty() + ((getVelocity() * delta) / 2);
            } else if (dir == Direction.UP) {
                x = t.tx();
                y = t.ty() - ((getVelocity() * delta) / 2);
            } else {
                x = t.tx() - ((getVelocity() * delta) / 2);
                y = t.ty();
            }

            // Check if we are under the min x
            if (x < 0 + 40) {
                dir = Direction.RIGHT;
                this.dirDelta = 0.0f;
            } else if (x > getMaximumWidth() - 40) { // Check over max x
                dir = Direction.LEFT;
                this.dirDelta = 0.0f;
            } else if (y < 0 + 40) {
                dir = Direction.DOWN;
                this.dirDelta = 0.0f;
            } else if (y > BaloonsAndroid.height - 40) {
                dir = Direction.UP;
                this.dirDelta = 0.0f;
            }
            // A caught bat falls eight times as far per update as a normal step (four times the
            // velocity instead of half), while x keeps following the heading.
            if (boomed) {
                // falling object
                y = t.ty() + getVelocity() * delta * 4;
            }
            layer.setTranslation(x, y);
            // check for collisions
            for (Baloon b : baloons) {
                // Balloons that have already popped are skipped, so boom() and the flag are not
                // applied to them again.
                if (!b.boomed) {
                    // A balloon pops when its rounded centre lies within 5 pixels vertically and
                    // 35 horizontally of the bat; destroiedByOthers marks it as popped by the bat
                    // rather than by a tap.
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
        return 58 * BaloonsAndroid.multHeight;
    }

    float getMaximumWidth() {
        return BaloonsAndroid.width;
    }

    float getMaximumHeight() {
        return 80 * BaloonsAndroid.multHeight;
    }

    public void setVelocity(float velocity) {
        this.velocity = velocity;
    }

    /**
     * Speed is scaled by the screen's height factor, as the sprite scale is.
     */
    float getVelocity() {
        return velocity * BaloonsAndroid.multHeight;
    }

    public void destroy() {
        this.sprite.layer().destroy();

    }

}
