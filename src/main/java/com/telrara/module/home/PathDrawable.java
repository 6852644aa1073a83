/*
 * Builds the outline of a gauge: a circle at the origin joined to a horizontal bar whose length
 * follows the current width. The outline is wrapped in a SmartShape with one of two colour sets.
 * Sizes start as base values and are scaled once through MeasureUtil on the first getPath call.
 */
package com.telrara.module.home;

import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.shapes.PathShape;

import com.telrara.util.MeasureUtil;

public class PathDrawable {
	private float width = 160;
	private float height = 18;
	private float bigRadius = 9;
	private float rectHeight = 8;
	private float smallRadius = 3;
	private float topMargin = 24;
	private float leftMargin = 8;
	/**
	 * Set by the first getPath call. Values given through setters before that call are also
	 * scaled; values set afterwards are used as they are.
	 */
	private boolean load = false;
	
	/**
	 * An index above 0 selects hColors; otherwise tColors is used.
	 */
	int tColors[]=new int[]{0x00A0FD0A,0x00FDD800,0x00FF0000};
	int hColors[]=new int[]{0x00FE6E00,0x0045FF8E,0x0000FFFC};
	
	/**
	 * The first call scales the fields from the base sizes; later calls reuse the scaled values.
	 */
	public PathShape getPath(float currentWidth, float currentHeight, int index){
		if(!load){
			load = true;
			width = MeasureUtil.getWidthSize(width);
			height = MeasureUtil.getHeightSize(height);
			bigRadius = MeasureUtil.getWidthSize(bigRadius);
			rectHeight = MeasureUtil.getHeightSize(rectHeight);
			smallRadius = MeasureUtil.getWidthSize(smallRadius);
			topMargin = MeasureUtil.getHeightSize(topMargin);
			leftMargin = MeasureUtil.getWidthSize(leftMargin);
		}
		Path p = new Path();
		PathShape ps;
		// With the unscaled sizes: a currentWidth of 200 is capped at the full width of 160, 100
		// draws the bar out to 100, and 15 (not above 18) leaves only a circle of radius min(15,
		// currentHeight).
		if(currentWidth>=width){
			p.addCircle(0, 0, bigRadius, Path.Direction.CCW);
			// The bar is centred in the height, for example from 5 to 13 when height is 18 and
			// rectHeight is 8. Only its two bottom corners are rounded, following Android's
			// top-left, top-right, bottom-right, bottom-left order for the radii.
			p.addRoundRect(new RectF(bigRadius, (height-rectHeight)/2, width, (height+rectHeight)/2),
					new float[]{0, 0, 0, 0, smallRadius, smallRadius, smallRadius, smallRadius}, Path.Direction.CCW);
			ps = new SmartShape(p, width, height,index>0?hColors:tColors);
			
		}else if(currentWidth>bigRadius*2){
			p.addCircle(0, 0, bigRadius, Path.Direction.CCW);
			p.addRoundRect(new RectF(bigRadius, (height-rectHeight)/2, currentWidth, (height+rectHeight)/2),
					new float[]{0, 0, 0, 0, smallRadius, smallRadius, smallRadius, smallRadius}, Path.Direction.CCW);
			ps = new SmartShape(p, currentWidth, height, index>0?hColors:tColors);
		}else{
			float dd = Math.min(currentWidth, currentHeight);
			p.addCircle(0, 0, dd, Path.Direction.CCW);
			ps = new SmartShape(p, dd, height, index>0?hColors:tColors);
		}
		return ps;
	}
	
	public float getTopMargin() {
		return topMargin;
	}
	public void setTopMargin(float topMargin) {
		this.topMargin = topMargin;
	}
	public float getLeftMargin() {
		return leftMargin;
	}
	public void setLeftMargin(float leftMargin) {
		this.leftMargin = leftMargin;
	}
	public int[] getTColors() {
		return tColors;
	}
	public int[] getHColors() {
		return hColors;
	}
	public float getWidth() {
		return width;
	}
	public void setWidth(float width) {
		this.width = width;
	}
	public float getHeight() {
		return height;
	}
	public void setHeight(float height) {
		this.height = height;
	}
}
