/*
 * Drives one animated bird that flies rightwards and wraps back to the left edge at a random
 * height. Its sprite loads asynchronously, and update does nothing until the load callback has
 * added the layer. Each update advances the frame, runs a short scale pulse after a pinch, moves
 * the bird and bursts nearby un-boomed Baloons. A pinch makes the bird fall from the next update
 * on; once it leaves the screen, toBeRemoved is set for the owner.
 */
package it.elsarex.baloons.core;

import java.util.List;

import playn.core.GroupLayer;
import playn.core.ImageLayer;
import playn.core.PlayN;
import playn.core.ResourceCallback;

import pythagoras.f.Transform;

public class Birdone {
	
	/**
	 * Half-size of the square catch box around the bird's centre: a bird at (200,300) is caught by
	 * pinches with x in 120..280 and y in 220..380.
	 */
	private static int CATCHED_RADIUS = 80;
	
	public static String IMAGE="sprites/birdone.png";
	public static String JSON="sprites/birdone.json";
	
	private float angle;
	
	
	private int spriteIndex = 0;
	private boolean hasLoaded = false;
	/**
	 * Drawn once per bird in [0, 0.3), so each bird keeps its own speed.
	 */
	private final float varVelo=(float)(Math.random()*0.3);
	
	float deltaTot=0;
	boolean scaled = false;
	public boolean boomed = false;
	float scaledDelta=0;
	
	public boolean toBeRemoved = false;
	
	int catched=0;
	
	private Sprite sprite=SpriteLoader.getSprite(IMAGE,JSON);
	
	public Birdone(final GroupLayer peaLayer, final float x,final float y){
		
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
			if(scaled)
				scaledDelta+=delta;
			// Frames change every 100 ms of accumulated time; resetting to 0 drops any overshoot.
			if(deltaTot>=100){
				spriteIndex = (spriteIndex+1)%sprite.numSprites();
				sprite.setSprite(spriteIndex);
				deltaTot=0;
			}
			
			ImageLayer layer = sprite.layer();
			Transform transform = layer.transform();
			// Pulse after a catch: 1.2 at the catch, 1.14 from 100 ms, 1.07 from 200 ms, then back
			// to 1 with the timer reset at 300 ms.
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
			
			
			// catched is incremented after this check, so the bird falls on the update after the
			// first catch. Here it moves past 1, so the sound plays only once.
			if(catched==1){
					boomed=true;
				try{
					Art.playSound(100);
				}catch(Exception e){}
				catched++;
                
			}
			if(boomed)
				if(transform.ty()>PlayN.graphics().height() || transform.tx()>PlayN.graphics().width()){
					layer.destroy();
					toBeRemoved = true;
				}
			
			
			// A negative pinchX means no pinch this update; each hit increments catched and
			// restarts the pulse.
			if(pinchX>=0 && transform.tx()-CATCHED_RADIUS<=pinchX && pinchX<=transform.tx()+CATCHED_RADIUS
					&& transform.ty()-CATCHED_RADIUS<=pinchY && pinchY<=transform.ty()+CATCHED_RADIUS){
				layer.setScale(1.2f*BaloonsAndroid.multHeight*2);
				scaled=true;
				catched++;
				}
		  
			float x=transform.tx()+(getVelocity()*delta);
			float y=transform.ty();
			// A falling bird drops four times its horizontal step: 0.183 px/ms over 16 ms gives x
			// +2.9 and y +11.7.
			if(boomed)
				y=transform.ty()+((getVelocity()*delta)*4);
			// Past one bird width beyond the right edge, it re-enters just off the left edge at a
			// y between 10 and height-90.
			if(x>getWidth()+getMaximumWidth())
					{x=-getWidth();y=(float)(Math.random()*getMaximumHeight())+10;}
			
			layer.setTranslation(x,y);
			
		    for(Baloon baloon:baloons){
		    	if(!baloon.boomed)
			    	if(Math.round(y)-5<=Math.round(baloon.y) && Math.round(baloon.y)<=Math.round(y)+5  && Math.round(x)-35<=Math.round(baloon.x) && Math.round(baloon.x)<=Math.round(x)+35){
			    		baloon.boom();
			    		baloon.destroiedByOthers=true;
			    	}
		    }
		}
	}
	
	float getWidth(){
		return 73*BaloonsAndroid.multHeight;
	}
	
	//width of the game screen
	float getMaximumWidth(){
		return BaloonsAndroid.width;
	}
	
	//upper bound for the random y when re-entering the screen
	float getMaximumHeight(){
		return BaloonsAndroid.height-100;
	}
	
	
	float getVelocity(){
		return (0.083f + varVelo)*BaloonsAndroid.multHeight;
	}
	
	
	public void destroy(){
		sprite.layer().destroy();
	}
	
}
