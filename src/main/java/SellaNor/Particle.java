package SellaNor;

public final class Particle {
	
	float x,y;
	float velocityY;
	boolean jumping=false;
	int stoneIndex;
	
	/**
	 * Each placement resets velocityY to zero; jumping and stoneIndex are left unchanged.
	 */
	final void setPosition(float _x, float _y, float t){
		this.x=_x;
		this.y=_y;
		this.velocityY=0.0f;		
	}
}
