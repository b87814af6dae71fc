/*
 * Cloud1 with only its velocity and image name overridden.
 */
package it.elsarex.baloons.core;

import playn.core.GroupLayer;

public class Cloud3 extends Cloud1{
	
	public static String TYPE="Cloud3";
	
	public Cloud3(GroupLayer baloonLayer){
		super(baloonLayer);
	}
	
	
	@Override
	float getVelocity(){
		return 0.002f*BaloonsAndroid.multHeight;
	}
	
	@Override
	String getImageName(){
		return "Cloud3.png";
	}
}
