/*
 * SeekBar that places two outside views along its track, using two values from 0 to 100 set
 * through setTH. On each onDraw it works out their positions from the bar's own position, its
 * padding and the views' cached sizes, then moves them with setX and setY. Margins are scaled
 * once, either on the first measure or by setLayoutParamsAuto. clear drops both views and their
 * cached sizes.
 */
package com.telrara.module.home;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import com.telrara.util.MeasureUtil;

public class TelraRaSeekBar extends SeekBar implements IView { 

	private boolean load=false;
	private int width=0,height=0;
	
    private View hView=null,tView=null;
    private int hWidth=0,hHeight=0;
    private int tWidth=0,tHeight=0;
    private final int tMax=100;
    private final int hMax=100;
    private float currentT=0,currentH=0;
    
    private PathDrawable mPath=null;
    private final int HEIGHT=60;
    private final int WIDTH=190;
    
    public TelraRaSeekBar(Context context) {
    	super(context);
    	mPath = new PathDrawable();
    }

    public TelraRaSeekBar(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	mPath = new PathDrawable();
    }

    public TelraRaSeekBar(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	mPath = new PathDrawable();
    }

	@Override
	public void clear() {
		hView=null;
		tView=null;
		tWidth=tHeight=hWidth=hHeight=0;
	}
    
    public void setThumb(View tView,View hView){
    	this.tView=tView;
    	this.hView=hView;
    	updateThumb();
    }
    
    /**
     * Sizes are read lazily and retried while they are zero, because a view reports 0 width and
     * height until it has been laid out.
     */
    private void updateThumb(){
    	if((tWidth<=0||tHeight<=0)&&tView!=null){
        	tWidth=tView.getWidth();
        	tHeight=tView.getHeight();
        }
        if((hWidth<=0||hHeight<=0)&&hView!=null){
            hWidth=hView.getWidth();
            hHeight=hView.getHeight();
        }
    }
    
    private float[] getLocations(){
    	updateThumb();
    	
       	float [] locations=new float[4];
       	// The left padding value is subtracted twice. For example, a width of 300 and a left
       	// padding of 10 give w = 280, so a currentT of 50 puts the view's centre at 140 + 10 +
       	// getX.
       	int w=getWidth()-getPaddingLeft()*2;
       	// Adding getX and getY gives coordinates in this bar's parent, so the moved views line up
       	// only when they share that parent's coordinate space.
       	locations[0]=w*currentT/tMax+getPaddingLeft()+getX()-tWidth/2.0f;
       	// tHeight*7/8 uses integer division, so a tHeight of 20 gives 17, not 17.5.
       	locations[1]= getY()+getHeight()-(getHeight()/2.0f+tHeight*7/8);
       	locations[2]=w*currentH/hMax+getPaddingLeft()+getX()-hWidth/2.0f;
       	locations[3]=getY()+getHeight()-hHeight*1.8f;
       	return locations;
       }
    
	public void setTH(float t,float h) {
		// The values are not clamped. invalidate leads to onDraw, which moves both views.
		currentH=h;
		currentT=t;
		invalidate();
	}
	
	@Override
	protected synchronized void onDraw(Canvas canvas) {
		final float [] locations=getLocations(); 
		super.onDraw(canvas);
		
		if(tView!=null){
			tView.setX(locations[0]);
			tView.setY(locations[1]);
		}
		if(hView!=null){
			hView.setX(locations[2]);
			hView.setY(locations[3]);
		}
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Margins are scaled only on the first measure. setLayoutParamsAuto sets load so this step
		// is skipped once it has already scaled them.
		if(!load){
			load=true;
			ViewGroup.LayoutParams p=this.getLayoutParams();
			if(p!=null && p instanceof ViewGroup.MarginLayoutParams){
				ViewGroup.MarginLayoutParams mP = (ViewGroup.MarginLayoutParams) p;
				fillLayoutParams(mP);
				if(width > 0) p.width = width;
				if(height > 0) p.height = height;
			}
		}
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void fillLayoutParams(ViewGroup.MarginLayoutParams mP){
		mP.bottomMargin = (int) MeasureUtil.getHeightSize(mP.bottomMargin);
		mP.topMargin = (int) MeasureUtil.getHeightSize(mP.topMargin);
		mP.leftMargin = (int) MeasureUtil.getWidthSize(mP.leftMargin);
		mP.rightMargin = (int) MeasureUtil.getWidthSize(mP.rightMargin);
	}
	
	/**
	 * Scales the size and margins of the given params and applies them; onMeasure then leaves the
	 * margins as they are.
	 */
	public void setLayoutParamsAuto(ViewGroup.MarginLayoutParams mP){
		mP.width = (int) MeasureUtil.getWidthSize(mP.width);
		mP.height = (int) MeasureUtil.getHeightSize(mP.height);
		fillLayoutParams(mP);
		load=true;
		setLayoutParams(mP);
	}
}
