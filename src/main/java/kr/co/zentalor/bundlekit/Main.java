/*
 * Acts as the launcher screen: each image button opens one tool activity, and the upgrade button
 * sends the user to a store. On creation, versionCheck labels the installed version with a letter
 * for the configured store. When the version is known, it also starts a background thread that
 * asks a server for the latest version. A newer version is reported through mHandler on the main
 * thread, which reveals the upgrade button for stores that support it; goUpdate then opens that
 * store's page.
 */
package kr.co.zentalor.bundlekit;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Hashtable;
import java.util.List;

import kr.co.zentalor.bundlekit.util.NetUtil;

import org.json.JSONArray;

public class Main extends Activity {
	
	/**
	 * Store name from a string resource; it picks the version suffix, whether the upgrade button
	 * appears, and which store goUpdate opens.
	 */
	String _store = null;
	String _version = null;
	String _versionCheckUrl = null;
	
	ImageButton btnMirror = null;
	ImageButton btnTorch = null;
	ImageButton btnCounter = null;
	ImageButton btnPost = null;
	ImageButton btnWeather = null;
	ImageButton btnCompass = null;
	ImageButton btnStopWatch = null;
	ImageButton btnUpgrade = null;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		btnMirror = (ImageButton)this.findViewById(R.id.btn_mirror);
		btnTorch = (ImageButton)this.findViewById(R.id.btn_torch);
		btnCounter = (ImageButton)this.findViewById(R.id.btn_counter);
		btnPost = (ImageButton)this.findViewById(R.id.btn_post);
		btnWeather = (ImageButton)this.findViewById(R.id.btn_weather);
		btnCompass = (ImageButton)this.findViewById(R.id.btn_compass);
		btnStopWatch = (ImageButton)this.findViewById(R.id.btn_stopwatch);
		btnUpgrade = (ImageButton)this.findViewById(R.id.btn_upgrade);
		
		btnMirror.setOnClickListener(btnClick);
		btnTorch.setOnClickListener(btnClick);
		btnCounter.setOnClickListener(btnClick);
		btnPost.setOnClickListener(btnClick);
		btnWeather.setOnClickListener(btnClick);
		btnCompass.setOnClickListener(btnClick);
		btnStopWatch.setOnClickListener(btnClick);
		btnUpgrade.setOnClickListener(btnClick);
		
		versionCheck();
	}
	
	View.OnClickListener btnClick = new View.OnClickListener() {
		// All buttons share this listener and are told apart by view id.
		public void onClick(View v) {
			if(v.getId() == R.id.btn_mirror){
				Intent intent = new Intent(Main.this , Mirror.class);
				startActivity(intent);
			}else if(v.getId() == R.id.btn_torch){
				Intent intent = new Intent(Main.this , Torch.class);
				startActivity(intent);
			}else if(v.getId() == R.id.btn_counter){
				Intent intent = new Intent(Main.this , Counter.class);
				startActivity(intent);
			}else if(v.getId() == R.id.btn_post){
				Intent intent = new Intent(Main.this , Postcode.class);
				startActivity(intent);
			}else if(v.getId() == R.id.btn_weather){
				Intent intent = new Intent(Main.this , Weather.class);
				startActivity(intent);
			}else if(v.getId() == R.id.btn_compass){
				Intent intent = new Intent(Main.this , Compass.class);
				startActivity(intent);
			}else if(v.getId() == R.id.btn_stopwatch){
				Intent intent = new Intent(Main.this , StopwatchActivity.class);
				startActivity(intent);
			}else if(v.getId() == R.id.btn_upgrade){
				//조건부
				goUpdate();
			}
		}
	};
	
	public void versionCheck(){
		_store = getResources().getString(R.string.store_name);
		_versionCheckUrl = getResources().getString(R.string.update_url);
		// Stays "0" if the package lookup throws, and that value also stops the server check
		// below.
		_version = "0";
		try {
			PackageInfo pInfo = 
				getApplicationContext().getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), 0);
			_version = pInfo.versionName;
		}catch(Exception e){}
		
		TextView vTxt = (TextView)this.findViewById(R.id.app_version);
		// Example: version "1.2" with store "tstore" shows "1.2s"; an unknown store shows the bare
		// version.
		if(_store.equalsIgnoreCase("tstore")){
			vTxt.setText(_version+"s");
		}else if(_store.equalsIgnoreCase("market")){
			vTxt.setText(_version+"m");
		}else if(_store.equalsIgnoreCase("olleh")){
			vTxt.setText(_version+"k");
		}else if(_store.equalsIgnoreCase("ozstore")){
			vTxt.setText(_version+"l");
		}else{
			vTxt.setText(_version);
		}
		
		if(!_version.equals("0")){
			// The request runs on its own thread, so onCreate does not wait for the network.
			BackThread proc = new BackThread(_store, _version, _versionCheckUrl);
			proc.start();
		}
	}
	
	private final int RELEASE_NEW_VERSION = 100;
	
	/**
	 * Created in a field initializer on the main thread, so handleMessage runs there and may
	 * change views when BackThread posts to it.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == RELEASE_NEW_VERSION){
				if(_store.equalsIgnoreCase("tstore")){
					// For this store the button appears only if the store app is installed,
					// because goUpdate launches that app directly.
					if(installTstore()){
						btnUpgrade.setVisibility(View.VISIBLE);
					}
				}else if(_store.equalsIgnoreCase("market")){
					btnUpgrade.setVisibility(View.VISIBLE);
				}else if(_store.equalsIgnoreCase("olleh")){
					
				}else if(_store.equalsIgnoreCase("ozstore")){
					
				}
			}
		};
	};
	
	class BackThread extends Thread{
		NetUtil net = null;
		String store = null;
		String version = null;
		String versionUrl = null;
		
		public BackThread(String store , String version , String versionUrl){
			net = new NetUtil();
			this.store = store;
			this.version = version;
			this.versionUrl = versionUrl;
		}
		
		public void run() {
			try{
				// Example: with store "market" and version "1.2" the query is
				// ?set=total&store=market&ver=1.2.
				String url = 
					this.versionUrl+"?set=total&store="+this.store+"&ver="+this.version;
				Hashtable ht = new Hashtable();
				ht.put("URL" , url);
				
				StringBuffer html = net.getHtml(ht);
				if(html!=null && html.toString().length() > 0){
					JSONArray jsonArr = new JSONArray(html.toString());
					// Only a reply holding exactly one object is used; any other reply, or any
					// exception, ends the check silently and leaves the button as the layout sets
					// it.
					if(jsonArr != null && jsonArr.length() == 1){
						String tempVersion = jsonArr.getJSONObject(0).getString("version");
						if(tempVersion != null && tempVersion.trim().length() > 0){
							// Versions are compared part by part as whole numbers, so "1.10" is
							// newer than "1.9" and "1.2.3" than "1.2"; a missing part counts as 0.
							// A part that is not a number throws, and the check is skipped.
							String[] thisParts = this.version.split("\\.");
							String[] tempParts = tempVersion.trim().split("\\.");
							int newer = 0;
							for(int i=0; newer == 0 && i < Math.max(thisParts.length, tempParts.length); i++){
								newer = Integer.compare(i < tempParts.length ? Integer.parseInt(tempParts[i]) : 0,
										i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0);
							}
							Log.d("DEV" , "This version : "+this.version+" , Recent version :"+tempVersion+" >NEW: "+(newer > 0));
							
							//새로운 버전존재시
							if(newer > 0){
								// Posts to the main-thread handler rather than touching btnUpgrade
								// from this thread.
								mHandler.sendEmptyMessage(RELEASE_NEW_VERSION);
							}
						}
					}
				}
			}catch(Exception e){}
		}
	}
	
	//tstore install check
	private boolean installTstore(){
		try{			
			// Scans every installed package for a name containing the store app's package; any
			// exception counts as not installed.
			List<ApplicationInfo> appList = getPackageManager().getInstalledApplications(0); 
            int nSize = appList.size(); 
            for(int i = 0 ; i < nSize ; i++){ 
                    ApplicationInfo app = appList.get(i);
                    if(app.packageName.indexOf("com.skt.skaf.A000Z00040") != -1){
                    	return true;
                    } 
            } 
		}catch(Exception e){}
		
		return false;
	}
	
	public void goUpdate(){
		if(_store.equalsIgnoreCase("tstore")){
			try {
		        String productCode = "PRODUCT_CODE_PLACEHOLDER";
		        Intent intent = new Intent();
		        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		        // The target is an explicit component, so starting it throws if that app is
		        // absent, and the catch keeps the user on this screen.
		        intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
		        intent.setAction("COLLAB_ACTION");
		        // The product page request goes as the bytes of "PRODUCT_VIEW/<code>/0" under the
		        // store's URI extra.
		        String itemInf = "PRODUCT_VIEW/"+productCode+"/0";
		        intent.putExtra("com.skt.skaf.COL.URI", itemInf.getBytes());
		        intent.putExtra("com.skt.skaf.COL.REQUESTER", "A000Z00040");
		        startActivity(intent);
		    } catch (Exception e) {}
		}else if(_store.equalsIgnoreCase("market")){
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			// Opens the listing for this app's own package through a market: URI.
			marketIntent.setData(Uri.parse("market://details?id="+getApplicationContext().getPackageName()));
			startActivity(marketIntent);
		}else if(_store.equalsIgnoreCase("olleh")){
			
		}else if(_store.equalsIgnoreCase("ozstore")){
			
		}else{
			// Stores with no update route end here with a message asking the user to update by
			// hand.
			Toast.makeText(this, 
					"죄송합니다.업데이트 연동이 안되었습니다.직접 업데이트를 부탁드립니다."
					, Toast.LENGTH_LONG).show();
		} 
	}
	
}
