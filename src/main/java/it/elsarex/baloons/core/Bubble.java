/*
 * Drives one animated bubble that wanders the screen, switching to a random direction every 700 ms
 * and turning back near the edges. Once its asynchronously loaded sprite is in place, each update
 * advances frames, runs the pinch scale pulse, moves the bubble and bursts nearby balloons. A
 * pinch swaps in the explosion sprite on the next update, and 300 ms later the bubble is flagged
 * through toBeRemoved.
 */
package it.elsarex.baloons.core;

import java.util.List;
import java.util.Random;

import playn.core.GroupLayer;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.ResourceCallback;

import pythagoras.f.Transform;

public class Bubble {
	
	private static int CATCHED_RADIUS = 80;
	
	public static String IMAGE="sprites/bubble.png";
	public static String JSON="sprites/bubble.json";
	
	public static String IMAGE_EXPLOSION="sprites/bubble_explo.png";
	public static String JSON_EXPLOSION="sprites/bubble_explo.json";
	
	private float angle;
	
	
	private int spriteIndex = 0;
	private boolean hasLoaded = false;
	private GroupLayer peaL=null;
	
	Random random = new Random();
	
	float deltaTot=0;
	float dirDelta=0;
	float scaledDelta=0;
	float life=0;
	
	public boolean toBeRemoved = false;
	public boolean boomed = false;
	private float boomDeltaStart=0;
	
	
	boolean scaled = false;
	
	int catched=0;
	
	float velocity=0.383f;
	
	private Sprite sprite=SpriteLoader.getSprite(IMAGE,JSON);
	private Sprite spriteExpl=SpriteLoader.getSprite(IMAGE_EXPLOSION,JSON_EXPLOSION);
	
	Direction dir =Direction.RIGHT;
	
	public Bubble(final GroupLayer peaLayer,final float x,final float y){
		// Kept so the explosion sprite can later be added to the same group layer.
		peaL=peaLayer;
		sprite.addCallback(new ResourceCallback<Sprite>() {
		      @Override
		      public void done(Sprite sprite) {
		        sprite.setSprite(spriteIndex);
		        sprite.layer().setOrigin(sprite.width()/2,sprite.height()/2);
		        sprite.layer().setScale(BaloonsAndroid.multHeight*2);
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
	
	public void update(float delta,List<Baloon> baloons,float pinchX,float pinchY) {
		if (hasLoaded) {
			deltaTot+=delta;
			life+=delta;
			if(scaled)
				scaledDelta+=delta;
			// Frames change every 200 ms.
			if(deltaTot>=200){
				spriteIndex = (spriteIndex+1)%sprite.numSprites();
				sprite.setSprite(spriteIndex);
				deltaTot=0;
			}
			
			ImageLayer layer = sprite.layer();
			Transform transform = layer.transform();
			if(scaledDelta>=300){
				layer.setScale(1*BaloonsAndroid.multHeight*2);
				scaled=false;
				scaledDelta=0;
			}
			else if(scaledDelta>=200){
				layer.setScale(1.07f*BaloonsAndroid.multHeight*2);
			}
			else if(scaledDelta>=100){
				layer.setScale(1.14f*BaloonsAndroid.multHeight*2);
			}
			
			// Runs on the update after a catch. The bubble layer is destroyed, and the explosion
			// sprite takes its place at the same position with its frame reset. catched moves past
			// 1 so this swap does not repeat, even when the explosion is pinched again.
			if(catched==1){
				boomed=true;
				layer.destroy();
				// From here on sprite is the explosion, but layer and transform still hold the
				// bubble's layer for the rest of this update, so the pinch and move below act on
				// it; from the next update they refer to the explosion layer.
				sprite = spriteExpl;
				try{
					Art.playSound(104);
				}catch(Exception e){}
				   
				spriteIndex=0;
				deltaTot=0;
				sprite.setSprite(spriteIndex);
				sprite.layer().setOrigin(sprite.width()/2,sprite.height()/2);
		        sprite.layer().setTranslation(transform.tx(), transform.ty());
		        peaL.add(sprite.layer());
		        hasLoaded = true;
		        catched++;
			}
			// The explosion shows for 300 ms of accumulated updates before its layer is destroyed
			// and the bubble is flagged for removal.
			if(boomed){
				boomDeltaStart+=delta;
				if(boomDeltaStart>=300){
					layer.destroy();
					toBeRemoved = true;
				}
			}
			
			if(pinchX>=0 && transform.tx()-CATCHED_RADIUS<=pinchX && pinchX<=transform.tx()+CATCHED_RADIUS
					&& transform.ty()-CATCHED_RADIUS<=pinchY && pinchY<=transform.ty()+CATCHED_RADIUS){
				layer.setScale(1.2f*BaloonsAndroid.multHeight*2);
				scaled=true;
				catched++;
			}
			dirDelta+=delta;
			// Every 700 ms a random new direction is picked, which may be the same one.
			if(dirDelta>=700){
				switch(random.nextInt(4)){
					case 0:dir=Direction.UP;break;
					case 1:dir=Direction.DOWN;break;
					case 2:dir=Direction.LEFT;break;
					case 3:dir=Direction.RIGHT;break;
				} 
				dirDelta=0;
			}
			float x,y;
			
			// Each update moves along one axis at half speed: 0.383 with a screen factor of 1 over
			// 16 ms gives 3.06 px.
			if(dir==Direction.RIGHT){x=transform.tx()+(getVelocity()*delta/2);y=transform.ty();}
			else if(dir==Direction.DOWN){x=transform.tx();y=transform.ty()+(getVelocity()*delta/2);}
			else if(dir==Direction.UP){x=transform.tx();y=transform.ty()-(getVelocity()*delta/2);}			
			else{x=transform.tx()-(getVelocity()*delta/2);y=transform.ty();}
			
			// Within 40 px of an edge, the direction turns inward and the 700 ms timer restarts.
			// The new position is still applied, and only the first matching edge in this order is
			// handled.
			if(x<40){dir=Direction.RIGHT;dirDelta=0;}									
			else if(x>getMaximumWidth()-40){dir=Direction.LEFT;dirDelta=0;}
			else if(y<40){dir=Direction.DOWN;dirDelta=0;}
			else if(y>BaloonsAndroid.height-40){dir=Direction.UP;dirDelta=0;}
			
			layer.setTranslation(x,y);
			
		    // Same balloon hit box as the bird: within 5 px in y and 35 px in x of the rounded
		    // position.
		    for(Baloon baloon:baloons){
		    	if(!baloon.boomed)
			    	if(Math.round(y)-5<=Math.round(baloon.y) && Math.round(baloon.y)<=Math.round(y)+5  && Math.round(x)-35<=Math.round(baloon.x) && Math.round(baloon.x)<=Math.round(x)+35){
			    		baloon.boom();
			    		baloon.destroiedByOthers=true;
		    	}
		    }
		}
	}
	
	//Image size in pixels
	float getWidth(){
		return 58*BaloonsAndroid.multHeight;
	}
	
	enum Direction {
	    UP, DOWN, LEFT, RIGHT;
	}
	
	//the bubble turns back before leaving the game screen width
	float getMaximumWidth(){
		return BaloonsAndroid.width;
	}
	
	float getMaximumHeight(){
		return (80)*BaloonsAndroid.multHeight;
	}
	
	/**
	 * Sets the base speed; getVelocity scales it by the screen factor.
	 */
	public void setVelocity(float velocity){
		this.velocity=velocity;
	}
	
	float getVelocity(){
		return velocity*BaloonsAndroid.multHeight;
	}
	
	public void destroy(){
		sprite.layer().destroy();
	}
	
}
