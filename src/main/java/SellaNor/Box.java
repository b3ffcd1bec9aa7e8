package SellaNor;

public final class Box {
 
 float x,y;
 float width,height;
 int cellX,cellY;
 /**
  * Stores the float bounds plus the integer grid cell as cellX, cellY.
  */
 final void setBounds(float px, float py, float w, float h, int grid_x, int grid_y) {
		x=px;
		y=py;
		width=w;
		height=h;
		cellX=grid_x;
		cellY=grid_y;
	}
}
