package com.solrivo.library.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.metaio.unifeye.UnifeyeDebug;
import com.metaio.unifeye.UnifeyeGLSurfaceView;
import com.metaio.unifeye.UnifeyeSensorsManager;
import com.metaio.unifeye.ndk.AS_UnifeyeSDKMobile;
import com.metaio.unifeye.ndk.ERENDER_SYSTEM;
import com.metaio.unifeye.ndk.ISensorsComponent;
import com.metaio.unifeye.ndk.IUnifeyeMobileAndroid;
import com.metaio.unifeye.ndk.IUnifeyeMobileCallback;
import com.metaio.unifeye.ndk.IUnifeyeMobileGeometry;
import com.metaio.unifeye.ndk.LLACoordinate;
import com.metaio.unifeye.ndk.Vector2di;

import java.io.FileNotFoundException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class for showing an AR View inside an activity.
 * 
 * Create this object in the activity and call createAR(), then make the following calls 
 * corresponding to the lifecycle of the activity:
 *	
        Override onStart()
        	startAR()
        Overrride onPause()
          pauseAR()
        Override onResume()
          resumeAR()
       Override onStop()
          stopAR()
        Override onDestroy()
          destroyAR()

    The derived class implements the following callbacks:
 *		getMobileSDKCallbackHandler() (optional)
 *		getGUILayout()
 *		onGeometryTouched( IUnifeyeMobileGeometry geometry )
 *		loadUnifeyeContents()
 */
public abstract class ARViewActivity implements UnifeyeGLSurfaceView.Callback, View.OnTouchListener, UnifeyeSensorsManager.Callback
{
	/**
	 * This class is not an Activity: it drives the Activity passed to the constructor and expects
	 * that Activity to call the lifecycle methods listed above.
	 */
	private static Logger log = LoggerFactory.getLogger(ARViewActivity.class);
	private boolean rendererInitialized = false;
	Activity Parent = null;

	/**
	 * Camera settings used when starting the camera.
	 */
	public abstract class Configuration
	{
		public abstract class Camera
		{
			/**
			 * Compile-time constants passed to startCamera; the resolution is a request, and the
			 * size the camera returns is what sizes the GL view.
			 */
			public static final int 		deviceId = 0;
			public static final long 		resolutionX = 480;
			public static final long 		resolutionY = 320;
		}
	}
	
    protected IUnifeyeMobileAndroid mMobileSDK;
    protected UnifeyeGLSurfaceView mUnifeyeSurfaceView;
    
    protected UnifeyeSensorsManager mSensorsManager;
    
	protected View  mGUIView;
	
	protected String licenseCode;
	
	public ARViewActivity(Activity parent, String license)
	{
		Parent = parent;
		licenseCode = license;
	}
	
	/*
	 * Loads content to display.
	 * The 3D content to be loaded coordinated with the your tracking data or location data
	 * must also be done here.
	 */
	protected abstract void loadUnifeyeContents();

    
    //  *** Abstract and protected override methods
    
    /**
     * Returns the metaio SDK callback handler. 
     * If you are not interested in the various callbacks, just return null.
     * @return The callback handler
     */
    protected IUnifeyeMobileCallback getMobileSDKCallbackHandler()
	{
		return null;
	}

	/**
	 * Used to specify the view you want to use for this activity.
	 * This can be used to add custom views on top of the unifeye SDK/OpenGL view.
	 * The view returned here is added with Activity.addContentView().
	 * @return The GUI view to use, or null if no GUI is used
	 */
	protected abstract View getGUILayout();

	/**
	 * Called when user short taps on a 3D model
	 * @param geometry The 3D model
	 */
	protected abstract void onGeometryTouched(IUnifeyeMobileGeometry geometry);

    /**
     * The sensors manager is created before createMobileSDK because that method registers it with
     * the SDK. The GUI view is fetched before startAR because startAR adds it. Exceptions are only
     * printed, so mMobileSDK may still be null afterwards.
     */
    public void createAR()
	{
		UnifeyeDebug.enableLogging(true);
		UnifeyeDebug.log("ARViewActivity.onCreate()");
    	
    	mMobileSDK = null;
    	mUnifeyeSurfaceView = null;
    	try {
	    	// Keeps a manager that already exists, for example one built by resumeAR.
	    	if(mSensorsManager == null)
	    	{
		    	mSensorsManager = new UnifeyeSensorsManager(
		    			Parent.getApplicationContext());
		    	mSensorsManager.registerCallback(this);
	    	}
	        log.debug("creating UnifeyeMobile");
	    	createMobileSDK();
			mGUIView = getGUILayout();
			
			startAR();
    	} catch (Exception e) {e.printStackTrace();}
		
	}    
	/**
	 * Rebuilds the whole content view on every call. If the SDK could not be created, only the GUI
	 * view is shown.
	 */
	protected void startAR()
	{
		UnifeyeDebug.log("ARViewActivity.onStart(): " + Thread.currentThread().getId());
		
		try{
			mUnifeyeSurfaceView = null;
			if (mMobileSDK != null)
			{
				// Replacing the content view drops any earlier surface and GUI, so repeated starts
				// do not stack views.
				Parent.setContentView(new FrameLayout(Parent));
				
				Vector2di cameraResolution = mMobileSDK.startCamera(ARViewActivity.Configuration.Camera.deviceId,
					ARViewActivity.Configuration.Camera.resolutionX, ARViewActivity.Configuration.Camera.resolutionY);
				mUnifeyeSurfaceView = new UnifeyeGLSurfaceView(Parent);
				mUnifeyeSurfaceView.registerCallback(this);
				mUnifeyeSurfaceView.setKeepScreenOn(true);
				mUnifeyeSurfaceView.setOnTouchListener(this);
				FrameLayout.LayoutParams params = mUnifeyeSurfaceView.getLayoutParams(cameraResolution, true);
				UnifeyeDebug.log("UnifeyeSurfaceView layout: " + params.width + ", " + params.height);
					
				Parent.addContentView(mUnifeyeSurfaceView, params);
				// Puts the GL surface above other surfaces in the window but still below ordinary
				// views, so the GUI view added next stays visible.
				mUnifeyeSurfaceView.setZOrderMediaOverlay(true);
			}
			
			if (mGUIView != null)
			{
				Parent.addContentView(mGUIView, new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
				mGUIView.bringToFront();
			}
		} catch (Exception e) {UnifeyeDebug.log(e.getMessage());}
		
	}
	/**
	 * The sensors manager is stopped and discarded here. resumeAR builds a new one and registers
	 * it with this callback and, once the SDK exists, with the SDK.
	 */
	protected void pauseAR()
	{
		UnifeyeDebug.log("ARViewActivity.onPause()");
		
		if (mUnifeyeSurfaceView != null) 
		{
			mUnifeyeSurfaceView.onPause();
		}
		if(mSensorsManager != null)
		{
			mSensorsManager.registerCallback(null);
			mSensorsManager.stop();
			mSensorsManager = null;
		}
		
	}
	
	protected void resumeAR()
	{
		UnifeyeDebug.log("ARViewActivity.onResume()");
		
		if (mUnifeyeSurfaceView != null) 
		{
			mUnifeyeSurfaceView.onResume();
		}
		if(mSensorsManager == null)
    	{
	    	mSensorsManager = new UnifeyeSensorsManager(
	    			Parent.getApplicationContext());
	    	mSensorsManager.registerCallback(this);
	    	if (mMobileSDK != null)
	    		mMobileSDK.registerSensorsComponent(mSensorsManager);
    	}
		
    	// This also runs from onSurfaceCreated, so sensors are started again each time the surface
    	// is created.
    	mSensorsManager.start(ISensorsComponent.SENSOR_ALL);
    	
		
	}
	
	/**
	 * Only the camera stops here and the SDK instance is kept; startAR starts the camera again.
	 */
	protected void stopAR()
	{
		UnifeyeDebug.log("ARViewActivity.onStop()");
		
		if (mMobileSDK != null)
		{
			mMobileSDK.stopCamera();
		}
		//Force finalization and garbage collection
		System.runFinalization();
		System.gc();		
	}
	
    /**
     * After this, mMobileSDK is null. onDrawFrame and onTouch catch the resulting exceptions, but
     * most other methods here do not.
     */
    protected void destroyAR()
    {
        UnifeyeDebug.log("ARViewActivity.onDestroy()");
        
        if (mMobileSDK != null)
        {
            mMobileSDK.delete();
            mMobileSDK = null;
        }

		if(mSensorsManager != null)
		{
			mSensorsManager.registerCallback(null);
			mSensorsManager = null;
		}

		// Walks the activity's root content view, so every view in the activity is removed,
		// including ones not added by this class.
		unbindDrawables(Parent.findViewById(android.R.id.content));
		mUnifeyeSurfaceView = null;
		// Reset so the next onSurfaceCreated initializes the renderer and loads content again,
		// instead of only reloading textures.
		rendererInitialized = false;
		//Force finalization and garbage collection
		System.runFinalization();
		System.gc();
		
    }
    
    /**
     * Children are unbound before removeAllViews, because afterwards they can no longer be
     * reached. A null view or any exception ends the walk silently at that point.
     */
    public static void unbindDrawables(View view)
	{
		try
		{
			if (view.getBackground() != null)
				view.getBackground().setCallback(null);
			if (view instanceof ViewGroup) {

				for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
					unbindDrawables(((ViewGroup) view).getChildAt(i));
				}
				((ViewGroup) view).removeAllViews();
			}
		}
		catch(Exception ex)
		{
			
		}
	}

    
  //  **************** Unifeye SDK Callbacks  *************************
	
    @Override
	public boolean onTouch(View v, MotionEvent event) 
	{
		// Only a finger lift counts as a tap. Returning true for every event, including
		// ACTION_DOWN, is what makes Android deliver the later ACTION_UP to this listener.
		if (event.getAction() == MotionEvent.ACTION_UP)
		{
			UnifeyeDebug.log("ARViewActivity touched at: " + event.toString());
			
			try 
			{
				int x = (int)event.getX();
				int y = (int)event.getY();
				
				// If a 3D geometry was tapped, call onGeometryTouched()
				IUnifeyeMobileGeometry geometry = mMobileSDK.getGeometryFromScreenCoordinates(x, y, true);
				if (geometry != null)
				{
					onGeometryTouched(geometry);
				}
			} catch (Exception e) {}		
		}
		
		return true;
	}
	
    @Override
	public void onSurfaceCreated()
	{
    	try {
		    UnifeyeDebug.log("onSurfaceCreated: " + Thread.currentThread().getId());
	        if (!rendererInitialized)
	        {
	        	//
	        	// Initialize the renderer, passing the current width and height of the surface
	        	//
	        	mMobileSDK.initializeRenderer(mUnifeyeSurfaceView.getWidth(), mUnifeyeSurfaceView.getHeight(), ERENDER_SYSTEM.ERENDER_SYSTEM_OPENGL_ES_2_0);
	        	
	        	/*
	        	 *  Defines how close you can get to a geographical object in the real world.
	        	 *  Set this before setting the clipping planes.
	        	 */
	        	mMobileSDK.setLLAObjectRenderingLimits(10, 10000);
	        	mMobileSDK.setRendererClippingPlaneLimits(10, 100000);
	        	loadUnifeyeContents();
	
	            // Set only after loadUnifeyeContents returns. If any step above throws, the next
	            // surface creation retries the whole initialization.
	            rendererInitialized = true;
	        }
	        else
	        {
				/*
				 * Since there is no method such as onSurfaceRestored, we have to do this here
				 */
	        	mMobileSDK.reloadTextures();
	        }
	
	        // This and the handler registration below run on every surface creation, not just the
	        // first.
	        mMobileSDK.registerAudioCallback(mUnifeyeSurfaceView.getUnifeyeAudioRenderer());
	
	        IUnifeyeMobileCallback mHandler = getMobileSDKCallbackHandler();
	        if (mHandler != null)
	        	mMobileSDK.registerCallback(mHandler);
    	} catch (Exception e) {log.error("AR surface setup failed", e);}
        // Outside the try, so sensors restart even when renderer setup failed.
        resumeAR();
	}

    @Override
    public void onDrawFrame()
    {
    	try {
    		// Exceptions are swallowed so that one failing frame does not end rendering.
    		mMobileSDK.render();
    	} catch (Exception e) {}
    }

    @Override
	public void onSurfaceDestroyed() 
	{
		// With the view cleared, pauseAR and resumeAR skip the view's onPause and onResume until
		// startAR creates a new view.
		mUnifeyeSurfaceView = null;
        UnifeyeDebug.log("onSurfaceDestroyed");
	}
	
    @Override
	public void onSurfaceChanged()
	{
		UnifeyeDebug.log("onSurfaceChanged");
	}
	
    @Override
	public void onScreenshot(Bitmap bitmap)
	{
		
	}
    
    public void setLocation(double lat, double lng)
    {
    	LLACoordinate loc = new LLACoordinate(lat, lng, 0, 0);
    	// mSensorsManager is null between pauseAR and resumeAR, and after destroyAR, so calling
    	// this then throws. The last two coordinate fields are passed as 0.
    	mSensorsManager.setManualLocation(loc);
    }
    

	//  **************** SDK Methods *************************
	private void createMobileSDK()
	{
		try
		{
	        UnifeyeDebug.log("Creating the metaio mobile SDK");
	        mMobileSDK = AS_UnifeyeSDKMobile.CreateUnifeyeMobileAndroid(Parent, licenseCode);
			// Registers whatever manager exists at this moment; createAR makes sure one does.
			mMobileSDK.registerSensorsComponent(mSensorsManager);
		}
		catch (Exception e)
		{
			UnifeyeDebug.log("Error creating unifeye mobile: " + e.getMessage());
		}
	}

	/*
	 * Loads the tracking data file
	 */
	protected boolean loadTrackingData(String trackingDataFileName) {
		boolean result = mMobileSDK.setTrackingData(trackingDataFileName);
		UnifeyeDebug.log("Tracking data loaded: " + result);
		return result;
	}

	protected IUnifeyeMobileGeometry loadGeometry(String filepath) throws FileNotFoundException {
		// A null path is reported as FileNotFoundException, with "null" in the message. A load
		// that the SDK rejects throws RuntimeException instead.
		if (filepath == null)
			throw new FileNotFoundException("Could not find the model named '" + filepath + "' at: " + filepath);

		IUnifeyeMobileGeometry loadedGeometry = mMobileSDK.loadGeometry(filepath);
		if (loadedGeometry == null) {
			throw new RuntimeException("Could not load the model file named " + filepath);
		}
		return loadedGeometry;
	}

	public void pause(boolean bPause)
	{
		// Freezes or unfreezes tracking only; the camera and rendering keep running.
		mMobileSDK.setFreezeTracking(bPause);
	}
	
}
