package SellaNor;

public final class Particle {
	
	float x,y;
	float angle;
	boolean active=false;
	int state;
	
	/**
	 * Each placement resets angle to zero; active and state are left unchanged.
	 */
	final void setPosition(float _x, float _y, float t){
		this.x=_x;
		this.y=_y;
		this.angle=0.0f;		
	}
}
