/*
 * Holds a point and an animation frame, which setPosition replaces together.
 */
package SellaNor;

public final class Position {
	
	float x,y;
	int frame;
	final void setPosition(float x, float y,int frame){
		this.x=x;
		this.y=y;
		this.frame=frame;
	}
}
