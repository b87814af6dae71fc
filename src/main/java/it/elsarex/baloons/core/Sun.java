/*
 * A sun that creeps rightward, wraps to the left at a random height near the top, and reacts to a
 * pinch by spinning and showing a face overlay. initPreLoad adds the layer and stores the group
 * that update adds the overlay to, so it must run before the first catch. catchedTime tracks the
 * spin: it rises while the angle grows, and once past 200 the angle unwinds to zero, which ends
 * the effect and destroys the overlay.
 */
package it.elsarex.baloons.core;

import playn.core.GroupLayer;
import playn.core.Image;
import playn.core.ImageLayer;
import playn.core.PlayN;

public class Sun extends Entity{
	public static String TYPE = "Sun";
	
	public static String IMAGE_FACE = "images/glasses.png";
	
	GroupLayer baloonLayer;
	
    
	private ImageLayer faceLayer;
    Image imageFace = PlayN.assets().getImage(IMAGE_FACE);
    
    private int COLLISION_HEIGHT = 130;
	private int COLLISION_WIDTH = 130;
    
	
	float catchedTime = 0;
    public Sun(final GroupLayer  baloonLayer) {
    	super(baloonLayer,0, 0, 0);
		// Negative depth renders it beneath sibling layers of higher depth.
		layer.setDepth(-10);
		// Start y is in [60, 60 + 50*multHeight); x is anywhere across the width.
		y =  60f+(float) ((Math.random()*getMaximumHeight())) ;
		x =  (float) ((Math.random()*getMaximumWidth())) ;
    }
    
    public void update(float delta, float pinchX, float pinchY) {
    	if(pinchX >= 0 && 
				((layer.transform().tx()-COLLISION_WIDTH*BaloonsAndroid.multHeight <= pinchX && pinchX <= layer.transform().tx()+COLLISION_WIDTH*BaloonsAndroid.multHeight)
			 && (layer.transform().ty()-COLLISION_HEIGHT*BaloonsAndroid.multHeight <= pinchY && pinchY <= layer.transform().ty()+COLLISION_HEIGHT*BaloonsAndroid.multHeight))
			 ) {
    		// The overlay is created only when no spin is in progress, so a held pinch does not
    		// stack copies.
    		if(catchedTime == 0) {
	    		faceLayer = PlayN.graphics().createImageLayer(imageFace);
	    		faceLayer.setOrigin(imageFace.width() / 2f , imageFace.height() / 2f);
	    		faceLayer.setScale(BaloonsAndroid.multHeight);
	    		faceLayer.setTranslation(layer.transform().tx(), layer.transform().ty());
	    		faceLayer.setDepth(layer.depth()+1);
	    		baloonLayer.add(faceLayer);
    		}
    		// The sound is triggered on every update the pinch stays in the box.
    		Art.playSound(100);
    		angle +=delta;
    		layer.setRotation(angle);
    		catchedTime += delta;
    	}
		
    	if(catchedTime > 0) {
    		// Up to 200 this adds a second step, so a pinched update turns 2*delta; past 200 a
    		// held pinch's +delta cancels the -delta below, holding the angle.
    		if(catchedTime <= 200f) {
   	    		angle +=delta;
   		    	layer.setRotation(angle);
   		    	catchedTime += delta;
    		} else if(catchedTime > 200f) {
    			angle -=delta;
    			layer.setRotation(angle);
    			// the angle decreases in uneven steps, so it seldom hits zero exactly
    			if(angle <= 0) {
    				angle = 0;
    				layer.setRotation(angle);
    				catchedTime = 0;
    				if(faceLayer != null && !faceLayer.destroyed()) {
        				faceLayer.destroy();
        				faceLayer = null;
    				}
    			}
    		}
    	}
    	
    	x += getVelocity()*delta;
    	layer.setTranslation(x, y);
    	
    	// Checked after the translation, so the wrapped position shows on the next update.
    	if(x > getWidth() + getMaximumWidth())  {
    		x = -getWidth();
    		y = 60f+(float) ((Math.random()*getMaximumHeight())) ;
    	}
    }
	
    float getWidth() {
    	return 128*BaloonsAndroid.multHeight;
	};
	
	float getHeight() {
    	return 128*BaloonsAndroid.multHeight;
	};
	
	float getMaximumWidth() {
		return BaloonsAndroid.width;
	};
	
	float getMaximumHeight() {
		return 50*BaloonsAndroid.multHeight;
	};
	
	float getVelocity() {
		return 0.0033f*BaloonsAndroid.multHeight;

	};

	@Override
	public void setPos(float x, float y) {
		
		this.x = x;
		this.y = y;
		this.layer.setTranslation(x, y);
		
	}
	
	String getImageName() { return "sun.png"; };
	
	public void initPreLoad(GroupLayer peaLayer) {
		this.baloonLayer = peaLayer;
		baloonLayer.add(layer);
	};
	public void initPostLoad(GroupLayer peaLayer) {};
}
