/*
 * Provides a continuously rendering OpenGL view whose inner renderer passes surface creation,
 * resizing and every frame to native calls on j. Android touch events are mapped to native touch
 * codes. The view shares static flags with MainActivity: onAttachedToWindow turns needRecreateGl
 * into recreateGl, which the GL thread clears on its next frame after recreating. Display metrics
 * are computed once, cached statically and normalised to landscape.
 */
package com.galsatix.sudoku;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.WindowManager;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class GlGame2View extends GLSurfaceView {

	// testing
	private int debugWidth = 320;
	private int debugHeight = 240;

	/**
	 * When true, the renderer reports debugWidth x debugHeight instead of the real surface size,
	 * and getEventY shifts touch Y by the height difference.
	 */
	private boolean debug = false;
	private int realWidth;
	private int realHeight;

	private MyRenderer renderer = null;
	public static boolean recreateGl; 
	
	class MyRenderer implements GLSurfaceView.Renderer {
	
	    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
	    	Log.d("TTF_GL", "onSurfaceCreated"); 
	    	
	    	j.native_gl_resume();	    	
	    }

	    public void onSurfaceChanged(GL10 gl, int w, int h) {
	    	Log.d("TTF_GL", "onSurfaceChanged");	
	    	
	    	if (debug) {
	    		realWidth = w;
	    		realHeight = h;
	    		
	    		w = debugWidth;
	    		h = debugHeight;
	        }
	    	
	        // Kindle Fire in landscape: use the cached display metrics
	        if (Build.MODEL.equals("Kindle Fire")) {
                // In landscape on this model, the size comes from the cached metrics; for example
                // raw metrics of 1024x600 are sent as 1024x580 after the 20-pixel reduction.
                if (w > h) {
                	DisplayMetrics metrics = getDisplayMetrics(MainActivity.getActivity());                	
                    w = metrics.widthPixels;
                    h = metrics.heightPixels;                     
                }
	        }
	        
	        j.native_gl_resize(w, h);
	    }

	    /**
	     * An exit request wins over everything else, and nothing is drawn once isExit is set. A
	     * frame spent recreating GL does not render. lastDraw is updated on every other frame,
	     * even when enableGLRender is false.
	     */
	    public void onDrawFrame(GL10 gl) { 	    
	    	if (MainActivity.doExitGame) {
	    		MainActivity.exitGame();
	    		MainActivity.doExitGame = false;
	    	} else if (!MainActivity.isExit) {
	    		if (recreateGl) {
	    			MainActivity.recreateGl();
	    			recreateGl = false;
	    		}
	    		else {
	    	    	MainActivity.lastDraw = System.currentTimeMillis();
	    	    	if (MainActivity.enableGLRender) {
	    	    		j.native_gl_render();
	    	    	}
	    	    	
	    	    	AdsHelper.executeBanner();
	    		}
	    	}
	    }
	}
	
	public GlGame2View(Context context) {
		super(context);
		
		renderer = new MyRenderer();
		recreateGl = false;
		
		// GLSurfaceView requires setRenderer to be called before setRenderMode.
		setRenderer(renderer);
		setDebugFlags(DEBUG_LOG_GL_CALLS);
		setRenderMode(RENDERMODE_CONTINUOUSLY);
		
        requestFocus();
        setFocusableInTouchMode(true);		
	}
	
	@Override
	protected void onAttachedToWindow() {
	    super.onAttachedToWindow();
	    
	    Log.d("TTF_gl", "onAttachedToWindow");
	    
	    if (MainActivity.needRecreateGl) {
	    	recreateGl = true;
	    	MainActivity.needRecreateGl = false;
	    }
	}
	
	@Override
	protected void onDetachedFromWindow() {
	    super.onDetachedFromWindow(); 
	    
	    Log.d("TTF_gl", "onDetachedFromWindow");
	}
	
	@Override 
    public boolean onTouchEvent(final MotionEvent event) {
        
        // Stays -1 for unmatched actions, so the final check sends nothing for them.
        int action = -1;
        
        // native touch codes: 1 cancel, 2 outside, 4 begin, 8 ended, 16 move,
        // 32 begin secondary, 64 ended secondary, 128 move secondary
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                action = 4;
                break;
            case MotionEvent.ACTION_CANCEL:
                action = 1;
                break;
            case MotionEvent.ACTION_OUTSIDE:
                action = 2;
                break;
            case MotionEvent.ACTION_POINTER_DOWN: {
                action = 32;
                // For example, an action of 0x0105 masks to ACTION_POINTER_DOWN (5), and its index
                // bits give (0x0100 >> 8) = 1.
                int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                // A new finger that takes pointer id 0 again is the primary touch, as its moves are.
                if (event.getPointerId(index) == 0) {
                    action = 4;
                }
                j.native_on_touch(action,
                							event.getX(index), getEventY(event.getY(index)));
                return true;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                action = 64;
                int index = (event.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                // Here the pointer index, not the id, decides: lifting the finger at index 0
                // reports 8, and any other index reports 64.
                if (index == 0) {
                    action = 8;
                }
                j.native_on_touch(action,
   						event.getX(index), getEventY(event.getY(index)));
                return true;
            }
            case MotionEvent.ACTION_MOVE:
                int count = event.getPointerCount();
                if (count > 0) {
                	// Pointer id 1 is reported as a secondary move (128) and id 0 as a primary
                	// move (16); ids of 2 and above are ignored.
                	for (int index = 0; index < count; index++) {
                		int pointerId = event.getPointerId(index);
                		if (pointerId == 1) {
                			j.native_on_touch(128,
                										event.getX(index), getEventY(event.getY(index)));
                		} else if (pointerId == 0) {
                			j.native_on_touch(16,
									event.getX(index), getEventY(event.getY(index)));
                		}
                	}
                	return true;
                }
                action = 16;
                break;
            case MotionEvent.ACTION_UP:
                // The last remaining finger ends as primary only if its id is 0. If finger 0
                // lifted earlier, the remaining finger 1 ends as 64.
                if (event.getPointerId(0) == 0) {
                    action = 8;
                } else {
                    action = 64;
                }
                break;
        }
        
        if (action > 0) {
            // Sends the coordinates of pointer index 0.
            j.native_on_touch(action,
            		event.getX(), getEventY(event.getY()));
        }
        return true;
    }
	
	/**
	 * In debug mode, with a real height of 800 and a debug height of 240, a y of 700 becomes 140;
	 * otherwise y passes through unchanged.
	 */
	private float getEventY(float y) {
	        float result;
	        if (debug) {
			result = y - 	(realHeight - debugHeight);
		} else {
			result = y;
		}
		
		return result;
	}
	
	 @Override
	    public void onPause() {    	
	    	
	    	Log.d("TTF_GL", "onPause");
	    	
	    	super.onPause();
	    }
	    
	    @Override
	    public void onResume() {
	    	Log.d("TTF_GL", "onResume");
	    	
	    	super.onResume();
	    }
	
	
	private static Object lockObject = new Object();
	 
	private static DisplayMetrics m_DisplayMetrics = null;
	
	/**
	 * Only the first call reads the display, through its context; later calls return the cached
	 * object and ignore the argument. The height is reduced by 48 on API levels 11 and 12, and by
	 * 20 on Kindle Fire.
	 */
	public static DisplayMetrics getDisplayMetrics(Context activity) 
	{
		 if (m_DisplayMetrics == null){
			 
			 m_DisplayMetrics = new DisplayMetrics();
			 
			 Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			
			 display.getMetrics(m_DisplayMetrics);
			 int w = m_DisplayMetrics.widthPixels;
			 int h = m_DisplayMetrics.heightPixels;
			 // Keeps the larger side as the width, whatever the orientation at the first call; for
			 // example 600x1024 is stored as 1024x600.
			 m_DisplayMetrics.widthPixels = Math.max(w, h);
			 m_DisplayMetrics.heightPixels = Math.min(w, h);
			
		     // includes window decorations (statusbar bar/menu bar)
		        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB 
		        		|| Build.VERSION.SDK_INT ==  Build.VERSION_CODES.HONEYCOMB_MR1)
		        	m_DisplayMetrics.heightPixels -= 48;
		        else if (Build.MODEL.equals("Kindle Fire")) {
		        	m_DisplayMetrics.heightPixels -= 20;
		        }
		 }		
	 
		
		 return m_DisplayMetrics;
	 }
}
