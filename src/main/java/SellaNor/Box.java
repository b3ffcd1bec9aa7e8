package SellaNor;

public final class Box {
 
 float x,y;
 float speedX,speedY;
 int state,index;
 /**
  * Stores the position and speed, the state (also the animation frame), and the index: the stone
  * a shot rests on (-1 for none), or for the crate the frames since its gems burst out.
  */
 final void set(float px, float py, float sx, float sy, int newState, int newIndex) {
		x=px;
		y=py;
		speedX=sx;
		speedY=sy;
		state=newState;
		index=newIndex;
	}
}
