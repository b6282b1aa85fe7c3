/*
 * Shows the layout resource named postcode and does nothing else; it holds no state.
 */
package kr.co.zentalor.bundlekit;

import android.app.Activity;
import android.os.Bundle;

public class Weather extends Activity {
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.postcode);
		
	}
	
}
