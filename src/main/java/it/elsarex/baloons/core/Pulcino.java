/*
 * Animates one sprite that drifts rightward, wraps to the left edge at a new random height, and
 * pops any unpopped Baloon it touches. The sprite loads asynchronously; update does nothing until
 * the load callback has added the layer and set hasLoaded. A pinch near it pulses its scale and,
 * on the following update, marks it boomed, after which it falls four times faster than it moves
 * sideways until it leaves the screen and flags itself for removal.
 */
package it.elsarex.baloons.core;

import java.util.List;

import playn.core.GroupLayer;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.ResourceCallback;

import pythagoras.f.Transform;

public class Pulcino {
	/**
	 * Half-width of the square pinch box around the sprite's centre; not scaled by multHeight.
	 */
	private static int CATCHED_RADIUS = 80;
	public static String IMAGE = "sprites/pulcino.png";
	public static String JSON = "sprites/pulcino.json";
	
	private float angle;
	private int spriteIndex = 0;
    private boolean hasLoaded = false;
    /**
     * Per-instance extra speed in [0, 0.3), added to the 0.083 base in getVelocity.
     */
    private final float varVelo = (float)(Math.random()*0.3); 
    float deltaTot = 0;
    boolean scaled = false;
    public boolean boomed = false;
    float scaledDelta = 0;
    public boolean toBeRemoved = false;
    int catched = 0;

    private Sprite sprite = SpriteLoader.getSprite(IMAGE, JSON);

    public Pulcino(final GroupLayer  peaLayer, final float x, final float y) {
        sprite.addCallback(new ResourceCallback<Sprite>() {
        	
            @Override
            public void done(Sprite sprite) {
              sprite.setSprite(spriteIndex);
              sprite.layer().setOrigin(sprite.width() / 2f, sprite.height() / 2f);
              sprite.layer().setScale(BaloonsAndroid.multHeight*2);
              sprite.layer().setTranslation(x, y);
              peaLayer.add(sprite.layer());
              Pulcino.this.hasLoaded = true;
            }

            @Override
            public void error(Throwable err) {
              PlayN.log().error("Error loading image!", err);
            }
          });
    }
    
    public void update(float delta, List<Baloon> baloons, float pinchX, float pinchY) {
    	if(hasLoaded) {
	    	deltaTot += delta;
	    	if(scaled) {
	    		scaledDelta += delta;
	    	}
	    	
	
	    	// Advances one animation frame per 100 accumulated units of delta, cycling through all
	    	// frames.
	    	if(deltaTot >=  100) {
	    		  spriteIndex = (spriteIndex + 1) % sprite.numSprites();
	    	      sprite.setSprite(spriteIndex);
	    	      deltaTot = 0;
	    	}
	    	
	    	ImageLayer layer = sprite.layer();
	    	Transform t = layer.transform();
	    	// Scale pulse after a catch: 1.2x, then 1.14x from 100, 1.07x from 200, and normal
	    	// size with the pulse cleared at 300.
	    	if(scaledDelta >= 300f) {
	    		layer.setScale(1f*BaloonsAndroid.multHeight*2);
	    		scaled = false;
	    		scaledDelta = 0;
	    	} else if(scaledDelta >= 200f) {
	    		layer.setScale(BaloonsAndroid.multHeight*2*1.07f);
	    	} else if(scaledDelta >= 100f) {
	    		layer.setScale(BaloonsAndroid.multHeight*2*1.14f);
	    	}
	    	
	    	// This runs before the pinch test below, so a catch sets boomed on the following
	    	// update. catched moves past 1 so the sound plays once.
	    	if(catched == 1) {
	    		boomed = true;
	    		try{ Art.playSound(103); } catch(Exception ex) {}
	    		catched++;
	    	}
	    	
	    	// Removal happens only after a boom, once the sprite passes the bottom or right edge.
	    	if(boomed &&   (t.ty() > PlayN.graphics().height() || t.tx() > PlayN.graphics().width() )) {
				layer.destroy();
				toBeRemoved = true;
	    	}
	    	
	    	
	    	// A negative pinchX skips the test; each update with the pinch inside the box
	    	// increments catched.
	    	if(pinchX >= 0 && 
	    				(t.tx()-CATCHED_RADIUS <= pinchX && pinchX <= t.tx()+CATCHED_RADIUS)
	    			 && (t.ty()-CATCHED_RADIUS <= pinchY && pinchY <= t.ty()+CATCHED_RADIUS)
	    			 ) {
	    		layer.setScale(1.2f*BaloonsAndroid.multHeight*2);
	    		scaled = true;
	    		catched++;
	    	}
	    	
	    	float x = t.tx() + getVelocity()*delta;
	    	float y = t.ty();
	    	
	    	if(boomed) {
	    		y = t.ty() + getVelocity()*delta*4f;
	    	}
	    	
	    	// With multHeight 1 and width 800, passing x 873 puts it at -73, with y from 10 up to
	    	// height-90.
	    	if(x > getWidth() + getMaximumWidth())  {
	    		x = -getWidth();
	    		y = (float) ((Math.random()*getMaximumHeight()) ) + 10f;
	    		
	    	}
	    	layer.setTranslation(x, y);
	
	    	for(Baloon baloon : baloons) {
	    		if(!baloon.boomed){
		    		// Hit test on rounded positions: within 5 vertically and 35 horizontally of
		    		// the Baloon.
		    		if(Math.round(y)-5 <= Math.round(baloon.y) && Math.round(baloon.y) <= Math.round(y)+5 &&
		    				Math.round(x)-35 <= Math.round(baloon.x) && Math.round(baloon.x) <= Math.round(x)+35){
		    			baloon.boom();
		    			baloon.destroiedByOthers = true;
		    		}
	    		}
	    	}
    	}
	}
    
    float getWidth() {
    	return 73*BaloonsAndroid.multHeight;
	};
	
	float getMaximumWidth() {
		return BaloonsAndroid.width;
	};
	
	float getMaximumHeight() {
		return BaloonsAndroid.height-100;
	};
	
	float getVelocity() {
		return (0.083f+varVelo)*BaloonsAndroid.multHeight;
	};

	
	public void destroy() {
		sprite.layer().destroy();
	}
}
