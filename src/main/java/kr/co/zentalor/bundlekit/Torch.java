/*
 * A flashlight screen that probes the camera once at creation for torch flash support, releasing
 * it right after, and then shows either the supported or the not-supported layout. When supported
 * it starts a frame animation and looks up the camera surface view. An ad view is added to the ad
 * container inside whichever layout is shown, with this activity as a listener that only logs. The
 * animation starts in onResume and stops in onPause.
 */
package kr.co.zentalor.bundlekit;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.cauly.android.ad.AdInfo;
import com.cauly.android.ad.AdListener;
import com.cauly.android.ad.AdView;

import java.util.Iterator;
import java.util.List;

public class Torch extends Activity implements  AdListener {
	
	MyCameraSurfaceTorch mSurface;
	LinearLayout layout_init 	= null;	
	LinearLayout layout_support	= null;
	LinearLayout layout_not_support	= null;
	
	ImageButton btnBack1 = null;
	ImageButton btnBack2 = null;
	
	AnimationDrawable mAni = null;
	ImageView aniImage = null;
	
	/**
	 * Set only by the probe in onCreate; decides which layout and ad container are used.
	 */
	boolean support = false;

	LinearLayout ad_layout = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.torch);
		
		layout_init 			= (LinearLayout)findViewById(R.id.layout_init); 
		layout_support 			= (LinearLayout)findViewById(R.id.layout_support); 
		layout_not_support 		= (LinearLayout)findViewById(R.id.layout_not_support); 
		
		// The init layout shows during the probe and is hidden once the result is known.
		layout_init.setVisibility(View.VISIBLE);
        
        aniImage 	= (ImageView)findViewById(R.id.torch_ani);
        
        // The cast requires the image view's background to be an animation drawable.
        mAni = (AnimationDrawable) aniImage.getBackground();		
        
        btnBack1    = (ImageButton) findViewById(R.id.btn_back_torch1);
        btnBack2    = (ImageButton) findViewById(R.id.btn_back_torch2);
        
        btnBack1.setOnClickListener(new View.OnClickListener()
        {
        	 public void onClick(View v) {
        		 finish();
        	 }
        });        
        
        btnBack2.setOnClickListener(new View.OnClickListener()
        {
        	 public void onClick(View v) {
        		 finish();
        	 }
        });
        
        Camera mCamera = null;
        
        // Camera.open may throw or return null when no camera is available; either way the catch
        // leaves support false.
        try { 	
			
			mCamera = Camera.open();
			
			Camera.Parameters params = mCamera.getParameters();
			
			List<String> flashModes = params.getSupportedFlashModes();			
			
			// A null mode list means no flash, which also leaves support false.
			if(flashModes != null){				
				
				Iterator<String> i = flashModes.iterator();
				String t = null;
				
				while(i.hasNext()){
					
					t = i.next();
					
					if(t != null){
						if(t.equals(Camera.Parameters.FLASH_MODE_TORCH)){
							support = true;
							break;
						}
					}				

				}				
				
			} 	
			
		}catch(Exception e){
				
			support = false;
			
		}finally{
			
			// The probe releases the camera in every case, so this activity does not hold it after
			// onCreate.
			if(mCamera != null){
				try{
					mCamera.release();
				}catch(Exception ee){}				
			}
			
		}
        
		if(support){
			
			aniInit();
			
			layout_init.setVisibility(View.INVISIBLE);
			layout_support.setVisibility(View.VISIBLE);
			layout_not_support.setVisibility(View.INVISIBLE);
			
			mSurface = (MyCameraSurfaceTorch)findViewById(R.id.preview_torch);
		}else{
			layout_init.setVisibility(View.INVISIBLE);
			layout_support.setVisibility(View.INVISIBLE);
			layout_not_support.setVisibility(View.VISIBLE);
			
		}
        
		// Each layout has its own ad container, so the ad follows the visible layout.
		if(support)
			ad_layout = (LinearLayout)findViewById(R.id.layout_ad_support);
		else
			ad_layout = (LinearLayout)findViewById(R.id.layout_ad_not_support);
		
		String auth_key = getResources().getString(R.string.ad_key);
		
		AdInfo adInfo = new AdInfo();
		adInfo.initData(auth_key, "cpc", "all", "all", "off", "default", "yes", 30, true);
		
		AdView adView = new AdView(this);
		// Full width and bottom alignment for the ad view.
		RelativeLayout.LayoutParams paramLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		paramLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		adView.setVisibility(View.VISIBLE);
		adView.setLayoutParams(paramLayout);
		adView.setAdListener(this);
		
		ad_layout.addView(adView);
		
	}

	@Override
	public void onFailedToReceiveAd(boolean isConfigurationError) {
		Log.e("DEV", "" + isConfigurationError);
	}

	@Override
	public void onReceiveAd() {
		Log.e("DEV", "OK");
	}
	
    /**
     * Queues the animation start on the image view's message loop, so it runs after the current
     * callback returns.
     */
    private void aniInit()
    {
        try
        {
              
			// start the animation from the view's message queue
	      	aniImage.post(new Runnable() {
			            public void run() {
			            	mAni.start();	// start the animation
			            };
			        });

        }
        catch (Exception e)
        {
        }	
    }	
    
    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on each return to the screen, whether or not torch is supported.
        aniInit();   
    }

	@Override
    protected void onPause() {
        super.onPause();
        try
        {
        	
        	// Guards against a missing background drawable before stopping.
        	if(mAni != null)
        		mAni.stop();
        }
        catch (Exception e)
        {
        }        
    }
}
