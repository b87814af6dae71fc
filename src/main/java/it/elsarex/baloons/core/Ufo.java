/*
 * Animates one UFO sprite that wanders in straight runs, drawing a random heading every 700 units
 * of delta and turning back near screen edges, and pops any unpopped Baloon it touches. Its sprite
 * loads asynchronously and update waits for hasLoaded. A pinch within CATCHED_RADIUS pulses its
 * scale and, on the next update, replaces the UFO layer with an explosion sprite and plays the
 * explosion sound; 500 units later toBeRemoved is raised. destroy removes whichever sprite layer
 * is current.
 */
package it.elsarex.baloons.core;

import java.util.List;
import java.util.Random;

import playn.core.GroupLayer;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.ResourceCallback;
import playn.core.Sound;

import pythagoras.f.Transform;

public class Ufo  {
	private static int CATCHED_RADIUS = 80;
	public static String IMAGE = "sprites/ufo.png";
	public static String JSON = "sprites/ufo.json";

	public static String IMAGE_EXPLOSION =  "sprites/explosion.png";
	public static String JSON_EXPLOSION = "sprites/explosion.json";
	
	/**
	 * Loaded once and shared by every Ufo.
	 */
	private static final Sound explosionSound = PlayN.assets().getSound("sounds/explosion");
	
	private float angle;
	private int spriteIndex = 0;
    private boolean hasLoaded = false;
    private GroupLayer peaL = null;
    Random r = new Random();
    
    float deltaTot = 0;
    float dirDelta = 0;
    float scaledDelta = 0;
    float life = 0;
    public boolean toBeRemoved = false;
    
    public boolean boomed = false;
    private float boomDeltaStart = 0;
    
    Direction dir = Direction.RIGHT;
    
    boolean scaled = false;
    int catched = 0;
    
    
    /**
     * Base speed, multiplied by multHeight in getVelocity; setVelocity replaces it.
     */
    float velocity = 0.383f;
    
    private Sprite sprite = SpriteLoader.getSprite(IMAGE, JSON);
    /**
     * Requested at construction so it can be swapped in when the UFO is caught.
     */
    private Sprite spriteExpl = SpriteLoader.getSprite(IMAGE_EXPLOSION, JSON_EXPLOSION);
    public Ufo(final GroupLayer  peaLayer, final float x, final float y) {
    	this.peaL = peaLayer;
        sprite.addCallback(new ResourceCallback<Sprite>() {
            @Override
            public void done(Sprite sprite) {
              sprite.setSprite(spriteIndex);
              sprite.layer().setOrigin(sprite.width() / 2f, sprite.height() / 2f);
              sprite.layer().setScale(BaloonsAndroid.multHeight*2);
              sprite.layer().setTranslation(x, y);
              peaLayer.add(sprite.layer());
              Ufo.this.hasLoaded = true;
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
	    	life += delta;
	    	if(scaled) {
	    		scaledDelta += delta;
	    	}
	    	
	
	    	// Frames advance every 50 units, twice as often as Pulcino's.
	    	if(deltaTot >=  50) {
	    		  spriteIndex = (spriteIndex + 1) % sprite.numSprites();
	    	      sprite.setSprite(spriteIndex);
	    	      deltaTot = 0f;
	    	}
	    	
	    	ImageLayer layer = sprite.layer();
	    	Transform t = layer.transform();
	    	// Same scale pulse as Pulcino: 1.14x from 100, 1.07x from 200, normal size at 300.
	    	if(scaledDelta >= 300f) {
	    		layer.setScale(1f*BaloonsAndroid.multHeight*2);
	    		scaled = false;
	    		scaledDelta = 0f;
	    	} else if(scaledDelta >= 200f) {
	    		layer.setScale(BaloonsAndroid.multHeight*2*1.07f);
	    	} else if(scaledDelta >= 100f) {
	    		layer.setScale(BaloonsAndroid.multHeight*2*1.14f);
	    	}
	    	
	    	// The UFO layer is destroyed and the explosion takes its place at the last position.
	    	// catched moves past 1 so the swap is not repeated, even when the explosion is pinched
	    	// again. For the rest of this update, layer and t still refer to the destroyed UFO layer.
	    	if(catched == 1) {
	    		boomed = true;
	    		layer.destroy();
	    		sprite = spriteExpl;
	    		try{ explosionSound.play(); } catch(Exception ex) {}
	    		spriteIndex = 0;
	    		deltaTot = 0f;
	    		sprite.setSprite(spriteIndex);
	            sprite.layer().setOrigin(sprite.width() / 2f, sprite.height() / 2f);
	            sprite.layer().setTranslation(t.tx(), t.ty());
	            peaL.add(sprite.layer());
	            hasLoaded = true;
	            catched++;
	    	}
	    	
	    	// Counts time since the explosion started; at 500 units the object is flagged for
	    	// removal.
	    	if(boomed) {
	    		boomDeltaStart += delta;
	    		
	    		if (boomDeltaStart >= 500f) {
	    			layer.destroy();
	    			toBeRemoved = true;
	    		}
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
	    	
	    	dirDelta += delta;
	    	// Every 700 units a new heading is drawn, each of the four equally likely, so it may
	    	// repeat the current one.
	    	if(dirDelta >= 700f) {
	    		switch(r.nextInt(4)) {
	    			case 0 : dir = Direction.UP; break;
	    			case 1 : dir = Direction.DOWN; break;
	    			case 2 : dir = Direction.LEFT; break;
	    			case 3 : dir = Direction.RIGHT; break;
	    		}
	    		dirDelta = 0f;
	    	}
	    	float x,y;
	    	// Each step moves along one axis by half of velocity times delta, e.g. 0.383*1*16/2 ≈
	    	// 3.06 with multHeight 1 and delta 16.
	    	if(dir == Direction.RIGHT) {
	    		x = t.tx() + getVelocity()*delta/2f;
	    		y = t.ty();
	    	} else if(dir == Direction.DOWN) {
	    		x = t.tx();
	    		y = t.ty() + getVelocity()*delta/2f;
	    	} else if(dir == Direction.UP) {
	    		x = t.tx();
	    		y = t.ty() - getVelocity()*delta/2f;
	    	} else {
	    		x = t.tx() - getVelocity()*delta/2f;
	    		y = t.ty();
	    	}
	
	    	// near a screen edge -> turn back
	    	if(x < 40f) { dir = Direction.RIGHT; dirDelta = 0f; }
	    	else if(x > getMaximumWidth()-40f) { dir = Direction.LEFT; dirDelta = 0f; }
	    		
	    	else if(y < 40f) { dir = Direction.DOWN; dirDelta = 0f;}
	    		
	    	else if(y > BaloonsAndroid.height-40) { dir = Direction.UP; dirDelta = 0f;}
	    	
	    	
	    	// An edge turn only takes effect on the next update, since this move is already
	    	// computed; one edge is corrected per update, checked left, right, top, bottom, and
	    	// resetting dirDelta delays the next random turn by a full 700.
	    	layer.setTranslation(x, y);
	
	    	for(Baloon baloon : baloons) {
	    		if(!baloon.boomed){
		    		// Same hit box as Pulcino: 5 vertically and 35 horizontally, on rounded
		    		// coordinates.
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
    	return 58f*BaloonsAndroid.multHeight;
	};
	
	float getMaximumWidth() {
		return BaloonsAndroid.width;
	};
	
	float getMaximumHeight() {
		return 80*BaloonsAndroid.multHeight;
	};

	public void setVelocity(float velocity) {
		this.velocity = velocity;
		
	};
	
	float getVelocity() {
		return velocity*BaloonsAndroid.multHeight;
	};

	
	/**
	 * Destroys the current sprite's layer, which is the explosion once it has been swapped in.
	 */
	public void destroy() {
		sprite.layer().destroy();
	}
	
	/**
	 * The four headings; each move changes only one axis.
	 */
	enum Direction { UP, DOWN, LEFT, RIGHT }
}
