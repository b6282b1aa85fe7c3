/*
 * Shows the mirror screen. The layout holds a MyCameraSurface preview and the back button closes
 * the activity. On a display exactly 854 pixels tall, two extra images at the top and bottom are
 * made visible.
 */
package kr.co.zentalor.bundlekit;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

/**
 * 거울화면 
 * 카메라 사용
 *
 */
public class Mirror extends Activity{
	MyCameraSurface mSurface;
	ImageButton btnBack = null;
	
	ImageView img27top = null;
	ImageView img27bottom = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mirror);

		mSurface = (MyCameraSurface)this.findViewById(R.id.preview);
		
		btnBack = (ImageButton)this.findViewById(R.id.btn_back_mirror);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		try{
			// Display.getHeight reports pixels; any failure here is swallowed and leaves the extra
			// images as the layout sets them.
			Display display = ((WindowManager)getBaseContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			int height = display.getHeight();
			// Only this exact height shows the two images; every other height leaves them
			// unchanged.
			if(height == 854){
				img27top = (ImageView)this.findViewById(R.id.img_top_27);
				img27bottom = (ImageView)this.findViewById(R.id.img_bottom_27);
				img27top.setVisibility(View.VISIBLE);
				img27bottom.setVisibility(View.VISIBLE);
			}
		}catch(Exception e){
			
		}
	}
}
