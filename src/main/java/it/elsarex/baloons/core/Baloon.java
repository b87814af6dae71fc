/*
 * Models one balloon that rises with a sideways drift and sways by rotating, can be popped by a
 * tap or by another object, and then schedules its own removal. The constructor picks an image by
 * colour index and adds the layer to the group only once that image has loaded. boom() swaps in a
 * burst or surprise image and plays a sound, and update() is called with the elapsed time and the
 * tap point. Callers read toBeRemoved to drop the balloon, while Bat and Bird read the public x, y
 * and boomed fields and call boom() when they hit it.
 */
package it.elsarex.baloons.core;

import java.util.Random;

import playn.core.GroupLayer;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.ResourceCallback;
import playn.core.Sound;

import pythagoras.f.Transform;

public class Baloon {

	// Images
	public static String IMAGE_R = "images/baloon_red.png";
	public static String IMAGE_G = "images/baloon_green.png";
	public static String IMAGE_P = "images/baloon_purple.png";
	public static String IMAGE_4 = "images/baloon_4.png";
	public static String IMAGE_5 = "images/baloon_5.png";
	public static String IMAGE_6 = "images/baloon_6.png";
	public static String IMAGE_7 = "images/baloon_7.png";
	public static String IMAGE_8 = "images/baloon_8.png";
	public static String IMAGE_R_BOOM = "images/baloon_red_boom.png";
	public static String IMAGE_P_BOOM = "images/baloon_purple_boom.png";
	public static String IMAGE_G_BOOM = "images/baloon_green_boom.png";
	public static String IMAGE_4_BOOM = "images/baloon_4_boom.png";
	public static String IMAGE_5_BOOM = "images/baloon_5_boom.png";
	public static String IMAGE_6_BOOM = "images/baloon_6_boom.png";
	public static String IMAGE_7_BOOM = "images/baloon_7_boom.png";
	public static String IMAGE_8_BOOM = "images/baloon_8_boom.png";
	/**
	 * Surprise images, one of which getSurprise() picks at random when a pop turns into a
	 * surprise.
	 */
	public static String SURPR_0 = "images/surpr_0.png";
	public static String SURPR_1 = "images/surpr_1.png";
	public static String SURPR_2 = "images/surpr_2.png";
	public static String SURPR_3 = "images/surpr_3.png";
	public static String SURPR_4 = "images/surpr_4.png";
	public static String SURPR_5 = "images/surpr_5.png";
	
	// Sounds
	private static final Sound popSound = PlayN.assets().getSound("sounds/pop2");

	// Radiants
	private float angle;
	
	// Position
	public float x;
	public float y;

	// Collide
	private int COLLISION_HEIGHT = 100;
	/**
	 * Half-extents of the tap hit box around the layer's translation, so the box spans 160 by 200
	 * at full size; the constructor shrinks both when randomScale is set.
	 */
	private int COLLISION_WIDTH = 80;

	// Sway
	private int startCounter = 12; // # to change swing direction
	/**
	 * Length of a full swing in updates; the first swing lasts only startCounter updates, so the
	 * sway stays centred on the starting angle.
	 */
	private int doubleCounter = startCounter * 2;
	private boolean getBack = false;
	
	// Boom
	public boolean boomed = false;
	/**
	 * True when the pop showed a surprise image, which keeps the balloon on screen until 800 time
	 * units have passed instead of 300.
	 */
	public boolean boomedStar = false;
	
	// Status
	public boolean toBeRemoved = false;
	public boolean pinched = false;
	/**
	 * Set by Bat and Bird when they pop this balloon; pinched is the flag that update() sets for a
	 * tap pop.
	 */
	public boolean destroiedByOthers = false;

	// Base Colour and Object
	public int colour = 0;

	// Time counters
	private float boomDeltaStart = 0;
	public float life = 0;
	private float dx = -2;
	/**
	 * Upward step per update before screen scaling; it is negative because y grows downward, and
	 * the off-screen test removes balloons past the top.
	 */
	private float dy = -5;
	private float dd = 1;
	public float scale = 1;

	// The Layer
	private ImageLayer layer;
	/**
	 * Baloon Constructor
	 * 
	 * @param colour
	 *            0=R, 1=G, 2=P, 3..7 other colours, anything else falls back to R
	 */
	public Baloon(final GroupLayer baloonLayer, final float x, final float y, int colour, final boolean randomScale) {
		// set the colour
		this.colour = colour;
		
		// set dx
		Random r = new Random();
		// Horizontal drift per update, an integer from -3 to 3, so some balloons rise straight up.
		dx = r.nextInt(7) - 3;
		
		// set scale
		if(randomScale) {
			this.scale = PlayN.random();
			// PlayN.random() lies in [0,1), so this clamps the scale to [0.5,1). The int hit-box
			// fields are then truncated: a scale of 0.7 gives half-extents of 56 by 70.
			this.scale = (this.scale < 0.5f) ? 0.5f : this.scale;
			COLLISION_WIDTH *= this.scale;
			COLLISION_HEIGHT *= this.scale;
		}
		
		// set startCounter
		startCounter = r.nextInt(10) + 3;
		// The sway period is randomised to 3..12 updates so that balloons do not swing in step.
		doubleCounter = startCounter * 2;
		
		// create
		Image image = null;
		if (colour == 0) {
			image = PlayN.assets().getImage(IMAGE_R);
		} else if (colour == 1) {
			image = PlayN.assets().getImage(IMAGE_G);
		} else if (colour == 2) {
			image = PlayN.assets().getImage(IMAGE_P);
		} else if (colour == 3) {
			image = PlayN.assets().getImage(IMAGE_4);
		} else if (colour == 4) {
			image = PlayN.assets().getImage(IMAGE_5);
		} else if (colour == 5) {
			image = PlayN.assets().getImage(IMAGE_6);
		} else if (colour == 6) {
			image = PlayN.assets().getImage(IMAGE_7);
		} else if (colour == 7) {
			image = PlayN.assets().getImage(IMAGE_8);
		} else {
			image = PlayN.assets().getImage(IMAGE_R);
		}
		// The layer exists at once, so update() and destroy() can use it, but it joins the group
		// only in the load callback.
		this.layer = PlayN.graphics().createImageLayer(image);
		image.addCallback(new ResourceCallback<Image>() {
			@Override 
			public void done(Image image) {
				Baloon.this.layer.setOrigin(image.width() / 2f, image.height() / 2f);
				// The base scale is twice the height factor; with randomScale, the later call
				// replaces it with the balloon's own scale.
				Baloon.this.layer.setScale(BaloonsAndroid.multHeight * 2);
				Baloon.this.layer.setTranslation(x, y);
				
				if(randomScale) {
					Baloon.this.layer.setScale(Baloon.this.scale * BaloonsAndroid.multHeight * 2);
				}
				
				baloonLayer.add(Baloon.this.layer);
			}
			@Override 
			public void error(Throwable err) {
				PlayN.log().error("Error loading image!", err);
			}
		});
	}

	/**
	 * bOOOOOOM!!! sets the boom flag (if notAlready bOOOOOOMed before)
	 */
	public void boom() {
		// The guard turns a second pop, such as a tap and a Bat hit in the same frame, into a
		// no-op, so the sound plays only once.
		if (!boomed) {
			Image image = null;
			// check for surprise
			if(Math.random() > 0.7) {
				image = getSurprise();
				boomedStar = true;
			} else if (colour == 0) {
				image = PlayN.assets().getImage(IMAGE_R_BOOM);
			} else if (colour == 1) {
				image = PlayN.assets().getImage(IMAGE_G_BOOM);
			} else if (colour == 2) {
				image = PlayN.assets().getImage(IMAGE_P_BOOM);
			} else if (colour == 3) {
				image = PlayN.assets().getImage(IMAGE_4_BOOM);
			} else if (colour == 4) {
				image = PlayN.assets().getImage(IMAGE_5_BOOM);
			} else if (colour == 5) {
				image = PlayN.assets().getImage(IMAGE_6_BOOM);
			} else if (colour == 6) {
				image = PlayN.assets().getImage(IMAGE_7_BOOM);
			} else if (colour == 7) {
				image = PlayN.assets().getImage(IMAGE_8_BOOM);
			} else {
				image = PlayN.assets().getImage(IMAGE_R_BOOM);
			}
			image.addCallback(new ResourceCallback<Image>() {
				@Override 
				public void done(Image image) {
					Baloon.this.layer.setOrigin(image.width() / 2f, image.height() / 2f);
					Baloon.this.layer.setScale(Baloon.this.scale * BaloonsAndroid.multHeight * 2);
					Baloon.this.layer.setImage(image);
				}
				@Override 
				public void error(Throwable err) {
					PlayN.log().error("Error loading image!", err);
				}
			});
			// boomed is set before the new image loads, so movement stops and the removal timer
			// starts on the next update.
			boomed = true;
			// A failure from the pop sound is swallowed so it cannot stop the pop.
			try {
				popSound.play();
			} catch (Exception ex) {
				// no loaded
			}
		}
	}

	/**
	 * randmomly but ad-hoc create a surprise
	 * @return the surprise image
	 */
	private Image getSurprise() {
		// The shared generator gives 0..5, matching the six cases, and each case pairs an image
		// with a sound id for Art.playSound.
		int val = BaloonsAndroid.r.nextInt(6);
		Image image = null;
		switch(val) {
		case 0: 
			image = PlayN.assets().getImage(SURPR_0);
			Art.playSound(102);
			break;
		case 1:
			image = PlayN.assets().getImage(SURPR_1);
			Art.playSound(103);
			break;
		case 2: 
			image = PlayN.assets().getImage(SURPR_2);
			Art.playSound(102);
			break;
		case 3: 
			image = PlayN.assets().getImage(SURPR_3);
			Art.playSound(102);
			break;
		case 4:
			image = PlayN.assets().getImage(SURPR_4);
			Art.playSound(106);
			break;
		case 5: 
			image = PlayN.assets().getImage(SURPR_5);
			Art.playSound(105);
			break;
		default: 
			image = PlayN.assets().getImage(SURPR_0);
			Art.playSound(102);
		}
		return image;
	}

	/**
	 * destroy the layer don't call update on this object anymore, it could trow
	 * Exceptions
	 */
	public void destroy() {
		// update() also destroys the layer itself when the balloon leaves the screen or its pop
		// timer runs out.
		this.layer.destroy();
	}

	/**
	 * update baloon and its movs <1> check pinch <2> check position x,y <3> check bOOOOOOM and
	 * bOOOOOOM Management
	 * @param delta elapsed time
	 */
	public void update(float delta, float pinchX, float pinchY) {
		// time counters
		this.life += delta;

		// A negative pinchX means there was no tap. Otherwise the tap must fall inside the box:
		// with full size and the layer at (200, 300), taps with x from 120 to 280 and y from 200
		// to 400 pop it.
		if (pinchX >= 0) {
			if ((layer.transform().tx() - COLLISION_WIDTH <= pinchX)
					&& (pinchX <= layer.transform().tx() + COLLISION_WIDTH)
					&& (layer.transform().ty() - COLLISION_HEIGHT <= pinchY)
					&& (pinchY <= layer.transform().ty() + COLLISION_HEIGHT)) {
				boom();
				pinched = true;
			}
		}

		// check if it has been go away
		if (layer.transform().ty() < -10 || layer.transform().tx() < -10 || layer.transform().tx() > (PlayN.graphics().width() + 10)) {
			// Leaving the top or either side by more than 10 destroys the layer and flags the
			// balloon for the caller to drop.
			layer.destroy();
			this.toBeRemoved = true;
		}

		// When the counter runs out, the sway direction flips and a full swing of doubleCounter
		// updates begins. For example, startCounter 5 gives about 5 updates turning one way, then
		// 10 the other way, then 10 back.
		if (startCounter == 0) {
			if (!getBack) {
				getBack = true;
				startCounter = doubleCounter;
			} else {
				getBack = false;
				startCounter = doubleCounter;
			}
		}

		if (!getBack) {
			// The angle changes by the elapsed time, so the swing speed follows the frame time
			// rather than the frame count.
			angle += delta;
		} else {
			angle -= delta;
		}
		startCounter--;
		layer.setRotation(angle);

		// start going up and bump
		if (!boomed) {
			final Transform t = layer.transform();

			// Both steps are multiplied by BaloonsAndroid.multHeight, as the layer scales are, so
			// motion grows with the drawing size.
			float nx = t.tx() + dx * BaloonsAndroid.multHeight;
			float ny = t.ty() + dy * BaloonsAndroid.multHeight;
			if (nx < 0 || nx > PlayN.graphics().width()) {
				dx = dx * 1;
				nx += dx;
			}
			if (ny < 0 || ny > PlayN.graphics().height()) {
				dy = dy * 1;
				ny += dy;
			}
			t.setTx(nx);
			t.setTy(ny);

			// apply back to x and y
			this.x = nx;
			this.y = ny;

		}

		// boom!
		if (boomed == true) {
			// Time elapsed since the pop; the layer is removed on the first update that reaches
			// the limit.
			boomDeltaStart += delta;
			if ((!boomedStar) && boomDeltaStart >= 300) {
				layer.destroy();
				this.toBeRemoved = true;
			}
			// a surprise stays visible longer than a plain boom
			else if (boomDeltaStart >= 800) {
				layer.destroy();
				this.toBeRemoved = true;
			}
		}
	}

}
