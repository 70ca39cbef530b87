/*
 * Draws a marker for every finger on the view and reports how many are down. onTouchEvent keeps a
 * map from pointer id to a dot holding a position and a color. It adds a dot on down, updates
 * positions on move, removes a dot on up and clears the map on cancel, then invalidates so that
 * onDraw repaints from the map. The lines, numbers and size settings are fields set by the setters
 * and read on the next draw. The newTouchListener receives the map size on each touch-down, so it
 * has to be registered before the first touch.
 */
package velmeto.multitouchtest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;

public class MultitouchView extends View {
	
	/**
	 * Represents one tracked finger. Its position is changed in place on move, and its color stays
	 * as picked at touch-down.
	 */
	public class dot {
		public PointF position;
		public int color;
	}
	
	private Context mContext;
	/**
	 * Keyed by the pointer id as a string, so a finger keeps its entry even when its index shifts.
	 * onDraw parses the key back to show id + 1.
	 */
	private HashMap<String,dot> points = new HashMap<String,dot>();
    Paint paint;
    private newTouchListener toucher;
    private boolean lines, numbers;
    /**
     * Lists eleven colors twice (22 entries), indexed by the pointer's action index at touch-down.
     */
    private int colorArray[] = new int[] {Color.YELLOW, Color.RED, Color.GREEN, 
    		Color.BLUE, Color.CYAN, Color.MAGENTA, Color.argb(255,255,64, 0),
    		Color.argb(255,128, 0,128), Color.argb(255,165,42,42), Color.WHITE, 
    		Color.GRAY, Color.YELLOW, Color.RED, Color.GREEN, Color.BLUE, 
    		Color.CYAN, Color.MAGENTA, Color.argb(255,255,64, 0),
    		Color.argb(255,128, 0,128), Color.argb(255,165,42,42), Color.WHITE, 
    		Color.GRAY};
    /**
     * radius1 and width1 describe the inner white ring, and radius2 and width2 the outer colored
     * ring, all in pixels.
     */
    private float radius1, radius2, width1, width2;
    
    public MultitouchView(Context context) {
        super(context);
        init(context);
    }
    
    public MultitouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
    	
    	mContext = context;
        // The transparent background lets the layout behind the view show through.
        setBackgroundColor(Color.TRANSPARENT);
        setFocusable(true);
        
        radius1 = dipToPixels(mContext, 55);
        radius2 = dipToPixels(mContext, 63);
        width1 = dipToPixels(mContext, 7);
        width2 = dipToPixels(mContext, 10);
            
        paint = new Paint();
		paint.setAntiAlias(true);
    	
    }
    
    public boolean onTouchEvent(MotionEvent event) {
    	
    	// getAction packs the pointer index together with the action. ACTION_MASK strips the index
    	// off for the switch, and getActionIndex reads it.
    	final int action = event.getAction();
        int pointers = event.getPointerCount();
        int pointer = event.getActionIndex();
        
        switch (action & MotionEvent.ACTION_MASK) {
	        case MotionEvent.ACTION_DOWN:
	        case MotionEvent.ACTION_POINTER_DOWN: {
	        	
	        	dot d = new dot();
				// Coordinates are read by action index, while the map key uses the stable pointer
				// id.
				d.position = new PointF(event.getX(pointer),event.getY(pointer));
				d.color = colorArray[pointer];
				points.put(String.valueOf(event.getPointerId(pointer)),d);
				
				// The count is taken after this finger is added, so a second finger down reports
				// 2.
				toucher.touched(points.size());
	            
	            break;
	            
	        }
	        
	        case MotionEvent.ACTION_MOVE:
	            // A move event carries every active pointer, so each entry's PointF is updated in
	            // place.
	            for (int i = 0; i < pointers; i++) {
	            	PointF p = points.get(String.valueOf(event.getPointerId(i))).position;
	    			p.x = event.getX(i);
	    			p.y = event.getY(i);
	            }
	            
				break;
	            
	        case MotionEvent.ACTION_UP:
	        case MotionEvent.ACTION_POINTER_UP:
		        points.remove(String.valueOf(event.getPointerId(pointer)));
				
	            break;
	            
	        case MotionEvent.ACTION_CANCEL:
		        points.clear();
				
	            break;
        }
              
        // Every event schedules a redraw. Returning true keeps the later events of the gesture
        // coming to this view.
        invalidate();
        return true;
        
    }

    protected void onDraw(Canvas canvas) {
    	
    	Object [] keys = points.keySet().toArray();
    	
    	for(int i=0;i<keys.length;i++) {
    	
			dot d = points.get(keys[i]);
			PointF p = d.position;
	    	// The shared Paint is reset for each dot because the previous dot may have left a
	    	// white color, FILL style or a wider stroke. setAlpha comes after setColor because
	    	// setColor also replaces alpha.
	    	paint.setStrokeWidth(0.5f);
	        paint.setColor(d.color);
	        paint.setAlpha(200);
	        paint.setStyle(Paint.Style.STROKE);
	        
	        if(lines) {
	        	
		        // Four crosshair lines run from the view edges toward the touch and stop radius1
		        // short of it. With radius1 = 110 px at (200, 300), the vertical gap runs from 190
		        // to 410.
		        canvas.drawLine(p.x, 0, p.x, p.y-radius1, paint);
		        canvas.drawLine(p.x, p.y+radius1, p.x, canvas.getHeight(), paint);
		        canvas.drawLine(0, p.y, p.x-radius1, p.y, paint);
		        canvas.drawLine(p.x+radius1, p.y, canvas.getWidth(), p.y, paint);
		        
	        }
	        
	    	paint.setStrokeWidth(width2);
	        // The outer ring is drawn in the finger's color at radius2, then the white inner ring
	        // at radius1. For medium size at density 2, these are 126 px and 110 px.
	        canvas.drawCircle(p.x, p.y, radius2, paint);    
	        paint.setStrokeWidth(width1);
	        paint.setColor(Color.WHITE);
	        canvas.drawCircle(p.x, p.y, radius1, paint); 
	        
	        if(numbers) {
	        	
	        	// The filled label, pointer id + 1, is half the inner radius in size. Its baseline
	        	// starts at the top-left corner of the outer ring's bounding square.
	        	paint.setTextSize(radius1/2);
	        	paint.setStyle(Paint.Style.FILL);
	        
		        canvas.drawText(String.valueOf(Integer.parseInt(keys[i].toString())+1), 
		        		p.x-radius2, p.y-radius2, paint);
	        
	        }
	        
    	}
    	
    }
    
    public void setLines(boolean status) {
    	
    	lines = status;
    	
	}
    
    public void setNumbers(boolean status) {
    	
    	numbers = status;
    	
	}
    
    public void setSize(int pos) {
    	
    	// Positions 0, 1 and 2 select radii of 45/53, 55/63 and 65/73 dp with the same stroke
    	// widths. Any other value leaves the sizes unchanged, and a new size appears on the next
    	// redraw.
    	switch(pos) {
	    	case 0: {
        
		        radius1 = dipToPixels(mContext, 45);
		        radius2 = dipToPixels(mContext, 53);
		        width1 = dipToPixels(mContext, 7);
		        width2 = dipToPixels(mContext, 10);
		    	
				break;
				
	    	}
	    	
	    	case 1: {
	    		
	    		radius1 = dipToPixels(mContext, 55);
		        radius2 = dipToPixels(mContext, 63);
		        width1 = dipToPixels(mContext, 7);
		        width2 = dipToPixels(mContext, 10);
		    	
				break;
				
	    	}
    	
	    	case 2: {
	    		
	    		radius1 = dipToPixels(mContext, 65);
		        radius2 = dipToPixels(mContext, 73);
		        width1 = dipToPixels(mContext, 7);
		        width2 = dipToPixels(mContext, 10);
		    	
				break;
				
	    	}
    	
    	}

    }
    
    public static float dipToPixels(Context context, float dipValue) {
    	
    	// Scales by screen density, so 55 dp at density 2.0 becomes 110 px.
    	DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    	return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
    	
    }
    
    public void setOnNewTouchListener(newTouchListener listener) {
		toucher = listener;
	}
    
    public interface newTouchListener {
		/**
		 * Receives the current number of tracked fingers after each touch-down.
		 */
		public void touched(final int number);
	}
    
}
