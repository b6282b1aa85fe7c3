/*
 * Shows a compass screen. On creation it checks whether the device lists an orientation sensor,
 * decodes the dial bitmap once and wires the back button. While the activity is resumed and the
 * sensor exists, each orientation reading becomes a red degree label in mixed sizes, and the dial
 * is redrawn rotated against the azimuth. onResume and onPause register and unregister the same
 * listener field, so readings arrive only while this screen is in front.
 */
package kr.co.zentalor.bundlekit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * 나침판 화면 
 * 센서 사용
 *
 */
public class Compass extends Activity{
	
	LinearLayout layout = null;
	SensorManager mSm = null;
	/**
	 * Set once in onCreate and read by onResume and onPause, so both registration and
	 * unregistration are skipped on devices without the sensor.
	 */
	boolean support = false;
	/**
	 * Decoded once and used as the unrotated source for every redraw, so rotations never build on
	 * each other.
	 */
	Bitmap compassImg = null;
	TextView txtDegree = null;
	ImageButton btnBack = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compass);
		
		layout = (LinearLayout)findViewById(R.id.layout_compass);
		txtDegree = (TextView)this.findViewById(R.id.txt_compass_degree);
		mSm = (SensorManager)this.getSystemService(SENSOR_SERVICE);
		List<Sensor> arSensor = mSm.getSensorList(Sensor.TYPE_ALL);  
        
        // Stops at the first orientation sensor found; an empty list leaves support false.
        for(Sensor s : arSensor)  
        {  
        	if(s.getType() == Sensor.TYPE_ORIENTATION){
        		support = true;
        		break;
        	}
        }  
        Log.d("DEV", "support : "+support);
        compassImg = BitmapFactory.decodeResource(getResources(), R.drawable.compass);
        
        btnBack = (ImageButton)this.findViewById(R.id.btn_back_compass);
        btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 센서 사용 리스너 
	 */
	SensorEventListener mSensorListener = new SensorEventListener() {   
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}  
        public void onSensorChanged(SensorEvent event){  
            float[] v = event.values;  
          
            if(event.sensor.getType() == Sensor.TYPE_ORIENTATION){  
                float azimuth_angle = v[0];  
                
                // String.format uses the default locale, so the separator may not be a dot; then
                // indexOf returns -1, substring throws, and the catch below shows the plain string
                // instead.
                String degree = String.format("%.2f", azimuth_angle);
                try{
	                // Example: 123.456 formats to "123.46", which splits into "123", ".", "46" and
	                // the degree sign, sized 70, 65, 40 and 90 in the builder below.
	                String head1 = degree.substring(0, degree.indexOf("."));
	                String head2 = ".";
	                String head3 = degree.substring(degree.indexOf(".") + 1);
	                String head4 = "˚";
	                
	                SpannableStringBuilder sps = new SpannableStringBuilder();
	                SpannableString ss1 = new SpannableString(head1);
	                ss1.setSpan(new AbsoluteSizeSpan(70), 0, head1.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                ss1.setSpan(new ForegroundColorSpan(Color.RED), 0, head1.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                sps.append(ss1);
	                SpannableString ss2 = new SpannableString(head2);
	                ss2.setSpan(new AbsoluteSizeSpan(65), 0, head2.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                ss2.setSpan(new ForegroundColorSpan(Color.RED), 0, head2.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                sps.append(ss2);
	                SpannableString ss3 = new SpannableString(head3);
	                ss3.setSpan(new AbsoluteSizeSpan(40), 0, head3.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                ss3.setSpan(new ForegroundColorSpan(Color.RED), 0, head3.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                sps.append(ss3);
	                SpannableString ss4 = new SpannableString(head4);
	                ss4.setSpan(new AbsoluteSizeSpan(90), 0, head4.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                ss4.setSpan(new ForegroundColorSpan(Color.RED), 0, head4.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                sps.append(ss4);
	                txtDegree.setText(sps);
                }catch(Exception e){
                	txtDegree.setText(degree);
                }
                
                Matrix m = new Matrix();
                // Negating the azimuth turns the dial the opposite way from the device's heading,
                // pivoting on the bitmap's centre.
                m.postRotate(-azimuth_angle, compassImg.getWidth()/2, compassImg.getHeight()/2);
                // A fresh bitmap is built from the original on each event, and the filter flag
                // smooths the rotated edges.
                Bitmap resizedBitmap = Bitmap.createBitmap(
                		compassImg, 0, 0, compassImg.getWidth(), compassImg.getHeight(), 
                		m, true);
                ImageView imageCompass = new ImageView(getApplicationContext());
                imageCompass.setImageBitmap(resizedBitmap);
                // Each reading replaces the previous ImageView with a new one, so the layout holds
                // only the latest dial.
                layout.removeAllViews();
                layout.addView(imageCompass);
            }  
        }  
    };
    
    /**
     * 다시 앱이 실행될때 
     */
    @Override
    protected void onResume() {
        super.onResume();  
        if(support){
        	// SENSOR_DELAY_UI sets how often onSensorChanged runs, and each call rebuilds the
        	// bitmap and the view.
        	mSm.registerListener(mSensorListener ,  
            		mSm.getDefaultSensor(Sensor.TYPE_ORIENTATION),  
            		SensorManager.SENSOR_DELAY_UI);
        }
    }  
    
    /**
     * 앱이 잠시 멈추었을때( 잠시 다른 앱 활성화 될때)
     */
    @Override
    protected void onPause() {
        super.onPause();  
        if(support){
        	// Pairs with the registration in onResume, so no callbacks arrive while the screen is
        	// hidden.
        	mSm.unregisterListener(mSensorListener);
        }
    }  
}
