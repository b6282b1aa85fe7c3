/*
 * A stopwatch screen with pause, reset and lap records. The start button toggles running: starting
 * posts procRun, which redraws every 10 ms from the wall clock minus startTime and the summed
 * pauseDuration. Stopping removes procRun and stamps pauseTemp so the next start can add the
 * paused span. Reset zeroes the three timing fields and calls setDisplay(0), where 0 also means
 * clear the lap list and ranking state. Each lap becomes a TimeData row in items, shown through
 * the inner StopwatchList adapter, while the digit display maps each character of the formatted
 * time to one of three drawable arrays.
 */
package kr.co.zentalor.bundlekit;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class StopwatchActivity extends Activity {
	
	ImageButton	btnStart        = null;
	ImageButton	btnReset        = null;
	TextView	txtTime         = null;
	
	/**
	 * Wall-clock start of the current run; 0 means not started, so only the first start press sets
	 * it and later resumes keep it.
	 */
	long		startTime       = 0;
	/**
	 * Total milliseconds spent paused since the last reset, subtracted in every elapsed-time
	 * calculation.
	 */
	long		pauseDuration   = 0;
	
	/**
	 * Wall-clock time the stopwatch was paused, or 0 when not paused; the next start consumes and
	 * clears it.
	 */
	long		pauseTemp       = 0;
	
	int 		v_time;
	int 		v_min;
	boolean 	runing 	   	    = false;
	
	int			v_sec 			= 0;
	/**
	 * Whole elapsed seconds from the last redraw; addRecord computes its own local copy rather
	 * than reading this.
	 */
	long		secTotal 	    = 0;
	
	ImageButton btnAddRecord    = null;
	
	ListView 	list 		    = null;
	StopwatchList adapter       = null;
	ArrayList<TimeData> items   = null;
	
	/**
	 * Sequence number for the next lap record; starts at 1 and goes back to 1 whenever the display
	 * is reset.
	 */
	int			ranking 		= 1;
	/**
	 * Elapsed time of lap 1; later laps measure their root gap from it, while prevRecord holds the
	 * latest lap for the previous gap.
	 */
	long		firstRecord     = 0;
	long		prevRecord      = 0;
	
	/**
	 * 1 selects the image-digit display; any other value shows the plain text view instead, as
	 * viewDisplay and setDisplay decide.
	 */
	int			displayMode  	= 1;
	/**
	 * Three sets of ten drawable ids indexed by digit value 0 to 9; onCreate replaces these
	 * arrays, and setDisplay picks the set by digit position.
	 */
	int[]		type1Id 		= new int[10];
	int[]       type2Id 		= new int[10];
	int[]       type3Id 		= new int[10];
	ImageView[]	displayTime     = null;
	
	View.OnClickListener btnClick = new View.OnClickListener(){
		public void onClick(View v) {
			
			if(v.getId() == R.id.btn_stopwatch_start){
				
				// Running, so pause: removing the callback stops redraws, leaving the display
				// frozen on its last frame, and pauseTemp records when the pause began.
				if(runing){
					runing = false;
					btnMode(BTN_STOP);
					
					pauseTemp = System.currentTimeMillis();					
					handlerTimer.removeCallbacks(procRun);
					
				}else{
					
					// A resume keeps the original startTime so elapsed time continues instead of
					// restarting.
					if(startTime == 0){
						startTime = System.currentTimeMillis();	
					}
					
					// Example: paused at 10,000 ms and resumed at 13,500 ms adds 3,500 to
					// pauseDuration, so the shown time picks up where it froze.
					if(pauseTemp > 0){
						pauseDuration += System.currentTimeMillis() - pauseTemp;
						pauseTemp = 0;
					}
					
					runing = true;
					btnMode(BTN_RUNNING);
					// Posting makes the first redraw run on a later message-loop turn; procRun
					// then keeps reposting itself.
					handlerTimer.post(procRun);
					
				}
				
			}else if(v.getId() == R.id.btn_stopwatch_reset){
				reset();				
			}else if(v.getId() == R.id.btn_timer_log){	
				addRecord();
			}
				
        }			
	};
	
    /**
     * Button states for btnMode; they decide only whether reset is enabled, while the other
     * buttons follow runing.
     */
    private final int	BTN_READY       = 100;	
    private final int	BTN_RUNNING     = 200;	
    private final int	BTN_STOP        = 300;	
	
    private Handler handlerTimer = new Handler();
    /**
     * Redraws the display and reposts itself every 10 ms. removeCallbacks is the only thing that
     * stops it; onDestroy removes it with the screen.
     */
    private Runnable procRun = new Runnable(){
    	
        @Override 
        public void run() {
        	
        	setDisplay(System.currentTimeMillis());			
            handlerTimer.postDelayed(procRun, 10);
            
        }
        
    };
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.stopwatch);
		// Keeps the screen on while this activity is shown so the display stays readable during
		// timing.
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);		
		
		txtTime         = (TextView)    findViewById(R.id.txt_stopwatch_display); 
		
    	btnStart        = (ImageButton) findViewById(R.id.btn_stopwatch_start); 
    	btnReset        = (ImageButton) findViewById(R.id.btn_stopwatch_reset); 
    	btnAddRecord    = (ImageButton) findViewById(R.id.btn_timer_log); 
		
    	btnStart.setOnClickListener(btnClick);
    	btnReset.setOnClickListener(btnClick);
    	btnAddRecord.setOnClickListener(btnClick);
    	
    	btnMode(BTN_READY);
    	
    	items           = new ArrayList<TimeData>();
    	list            = (ListView) findViewById(R.id.time_list);
        // The adapter works on the same items list, so changes made here appear after
        // notifyDataSetChanged.
        adapter         = new StopwatchList(this, R.layout.stopwatch_list, items);
        
        list.setAdapter(adapter);
        list.setFastScrollEnabled(true);
    	
    	// Hour digits use type2Id, minute and second digits type1Id, and millisecond digits
    	// type3Id; setDisplay chooses by position.
    	type1Id         = new int[]{
                								  R.drawable.icon_digit_type_0,
                								  R.drawable.icon_digit_type_1,
                								  R.drawable.icon_digit_type_2,
                								  R.drawable.icon_digit_type_3,
                								  R.drawable.icon_digit_type_4,
                								  R.drawable.icon_digit_type_5,
                								  R.drawable.icon_digit_type_6,
                								  R.drawable.icon_digit_type_7,
                								  R.drawable.icon_digit_type_8,
                								  R.drawable.icon_digit_type_9};
    	
    	type2Id         = new int[]{
                								  R.drawable.icon_digit_type60_0,
                								  R.drawable.icon_digit_type60_1,
                								  R.drawable.icon_digit_type60_2,
                								  R.drawable.icon_digit_type60_3,
                								  R.drawable.icon_digit_type60_4,
                								  R.drawable.icon_digit_type60_5,
                								  R.drawable.icon_digit_type60_6,
                								  R.drawable.icon_digit_type60_7,
                								  R.drawable.icon_digit_type60_8,
                								  R.drawable.icon_digit_type60_9
                								  };
    	type3Id         = new int[]{
                								  R.drawable.icon_digit_type50_0,
                								  R.drawable.icon_digit_type50_1,
                								  R.drawable.icon_digit_type50_2,
                								  R.drawable.icon_digit_type50_3,
                								  R.drawable.icon_digit_type50_4,
                								  R.drawable.icon_digit_type50_5,
                								  R.drawable.icon_digit_type50_6,
                								  R.drawable.icon_digit_type50_7,
                								  R.drawable.icon_digit_type50_8,
                								  R.drawable.icon_digit_type50_9
                								  };
        
        // Eight digit slots in display order: two hour, two minute, two second and the first two
        // millisecond digits.
        displayTime     = new ImageView[8];
        
        displayTime[0]  = (ImageView) findViewById(R.id.icon_digit_1);	    
        displayTime[1]  = (ImageView) findViewById(R.id.icon_digit_2);
	    displayTime[2]  = (ImageView) findViewById(R.id.icon_digit_3);	    
	    displayTime[3]  = (ImageView) findViewById(R.id.icon_digit_4);	    
	    displayTime[4]  = (ImageView) findViewById(R.id.icon_digit_5);
	    displayTime[5]  = (ImageView) findViewById(R.id.icon_digit_6);
	    displayTime[6]  = (ImageView) findViewById(R.id.icon_digit_7);
	    displayTime[7]  = (ImageView) findViewById(R.id.icon_digit_8);
	    
	    // Both calls must follow the view, adapter and array setup, because reset draws through
	    // setDisplay and clears items through the adapter.
	    viewDisplay();
	    reset();
    	
	}

	@Override
	protected void onDestroy() {
		// Stops the 10 ms redraw loop so it does not keep running for a destroyed activity.
		handlerTimer.removeCallbacks(procRun);
		super.onDestroy();
	}


	/**
	 * The mode decides only the reset button's enabled state; the start image and the record
	 * button follow runing, so callers must set runing before calling this.
	 */
	private void btnMode(int mode) {
		
		//[1] Enable
		if(mode == BTN_READY){
			btnReset.setEnabled(true);
		}else if(mode == BTN_RUNNING){
			btnReset.setEnabled(false);
		}else if(mode == BTN_STOP){
			btnReset.setEnabled(true);
		}
		
		//[2] BG
		if(runing){
			btnStart.setImageResource(R.drawable.btn_timer_stop_on);
		}else{
			btnStart.setImageResource(R.drawable.btn_timer_start_on);
		}
		
		if(btnReset.isEnabled()){
			btnReset.setImageResource(R.drawable.btn_setup_reset);
		}else{
			btnReset.setImageResource(R.drawable.btn_timer_reset_off);
		}
		
		// Laps can be recorded only while running, since addRecord reads the live clock.
		btnAddRecord.setEnabled(runing);
		
		if(btnAddRecord.isEnabled()){
			btnAddRecord.setImageResource(R.drawable.btn_setup_record);
		}else{
			btnAddRecord.setImageResource(R.drawable.btn_timer_record_off);
		}
	}


	/**
	 * Shows either the digit-image layout or the text view, never both, based on displayMode.
	 */
	private void viewDisplay() {
		View digits = findViewById(R.id.layout_display_digit);
		digits.setVisibility(displayMode == 1 ? View.VISIBLE : View.GONE);
		txtTime.setVisibility(displayMode == 1 ? View.GONE : View.VISIBLE);
	}


	/**
	 * Returns to the ready state: clears timing, stops redraws and draws zero, which also empties
	 * the lap list. It leaves runing alone, which holds because reset is enabled only while
	 * stopped.
	 */
	private void reset() {
		
		startTime       = 0;
    	pauseDuration   = 0;
    	pauseTemp       = 0;
    	
    	try
    	{
    		handlerTimer.removeCallbacks(procRun);    		
    	}
    	catch(Exception e){}    	
    	
    	btnMode(BTN_READY);
    	
    	setDisplay(0);
		
	}


	/**
	 * Draws elapsed time for a wall-clock reading; 0 is a reset value that draws zeros and clears
	 * lap state. Otherwise elapsed = now - startTime - pauseDuration, split into parts. Example:
	 * 3,723,456 ms gives 1 h, 2 min, 3 s, 456 ms, text 01:02:03.456 and digit string 010203456.
	 */
	private void setDisplay(long currentTimeMillis) {
		
		String timeTxt = null;
		String timeDigit = null;
		
		int v_mmsec = 0;
		
		if(currentTimeMillis == 0){		//Reset
			
	        timeTxt = String.format("%02d:%02d:%02d.%03d",0, 0, 0, 0);
	        timeDigit = "00000000";
	        
	        ranking  	= 1;
			firstRecord = 0;
			prevRecord  = 0;
			
	        items.clear();
	        adapter.notifyDataSetChanged();
	        
		}else{
			
			long currentDuration = currentTimeMillis - startTime - pauseDuration;
			
			// A zero or negative duration leaves milliseconds at 0.
			if( currentDuration > 0 ){
				v_mmsec = (int)(currentDuration % 1000);
			}
			
			secTotal          = (currentDuration/1000);				

			v_time            = (int)(secTotal) / 3600;
			v_min             = (int)(secTotal) % 3600 / 60;
			// The repeated modulo reduces to secTotal % 60.
			v_sec             = (int)(secTotal) % 3600 % 60  % 60; 	

	        timeTxt = String.format("%02d:%02d:%02d.%03d", v_time,v_min,v_sec,v_mmsec);
	        timeDigit = String.format("%02d%02d%02d%03d", v_time,v_min,v_sec,v_mmsec);
			
		}
		
		if(displayMode == 1){
			
			int tempValueInt  = 0;
			
			// Only the first eight of the nine characters are drawn, so the images change in 10 ms
			// steps; for 010203456 the slots show 0,1,0,2,0,3,4,5.
			for(int i=0; i<8; i++){
				tempValueInt = Integer.parseInt(timeDigit.substring(i, i+1));
				
				if(i == 0 || i == 1){
			        displayTime[i].setImageResource(type2Id[tempValueInt]);
				}else if(i == 2 || i == 3 || i == 4 || i == 5){
			        displayTime[i].setImageResource(type1Id[tempValueInt]);	
				}else{
			        displayTime[i].setImageResource(type3Id[tempValueInt]);	
				}
			}
			
			
		}else{
			txtTime.setText(timeTxt);
		}
		
	}
	
	/**
	 * Appends a lap row from the live elapsed time: sequence number, hh:mm:ss plus .mmm text, the
	 * gap from lap 1 and the gap from the previous lap.
	 */
	private void addRecord() {
		
		long currentTime          = System.currentTimeMillis();		
		long currentDuration      = currentTime - startTime - pauseDuration;
		
		String timeTxtSub = null;
		int v_mmsec = 0;

		if( currentDuration > 0 ){
			v_mmsec = (int)(currentDuration % 1000);
		}
		
		long secTotal     = (currentDuration/1000);				

		int v_time        = (int)(secTotal) / 3600;
		int v_min         = (int)(secTotal) % 3600 / 60;
		int v_sec         = (int)(secTotal) % 3600 % 60  % 60; 	
		
		try{
			
			// Lap 1's elapsed time becomes the base for every later root gap.
			if(ranking == 1){
				firstRecord = currentDuration;
			}
			
			String timeTxt = String.format("%02d:%02d:%02d", v_time,v_min,v_sec);
			timeTxtSub = String.format(".%03d", v_mmsec);
			
			TimeData data = new TimeData();			
			data.setSeq(ranking++);
			data.setTimeString(timeTxt);
			data.setTimeStringSub(timeTxtSub);
			
			// ranking was already incremented, so this runs for every record; the first gets a
			// root gap of 0 and a previous gap equal to its elapsed time, and the adapter hides
			// both for seq 1.
			if(ranking > 1){
				
				try
				{
					
					// These spans run since lap 1 and since the previous lap; laps at 5,000 and
					// 12,300 ms make a third at 20,000 ms show 00:00:15.000 and 00:00:07.700.
					data.setTimeGapRoot(getTime(currentTime - startTime - pauseDuration - firstRecord));
					data.setTimeGapPrev(getTime(currentTime - startTime - pauseDuration - prevRecord));
				
				}
				catch(Exception e){}
				
				//시작과 하는 현재의 차이 구하는게 필요하니까, Root는 무조건 set
				
			}			
			
			// Updated only after the gaps, because the previous gap needs the old value.
			prevRecord = currentDuration;
			
			items.add(data);
			adapter.notifyDataSetChanged();
			// Scrolls the list toward the newest row at the end.
			list.setSelection( items.size() );
			
		}catch(Exception e){}
				
	}
	
	/**
	 * Formats a millisecond span as hh:mm:ss.mmm with the same split as setDisplay and logs it;
	 * 7,700 gives 00:00:07.700.
	 */
	private String getTime(long currentDuration) {
		

		int v_mmsec = 0;

		if( currentDuration > 0 ){
			v_mmsec = (int)(currentDuration % 1000);
		}
		
		long secTotal     = (currentDuration/1000);				

		int v_time        = (int)(secTotal) / 3600;
		int v_min         = (int)(secTotal) % 3600 / 60;
		int v_sec         = (int)(secTotal) % 3600 % 60  % 60; 	
		
		String timeTxt = String.format("%02d:%02d:%02d", v_time,v_min,v_sec);
		String timeTxtSub = String.format(".%03d", v_mmsec);
		
		timeTxt = timeTxt + timeTxtSub;
		
		Log.d("DEV", "D [" + currentDuration + "]: " + timeTxt);
		
		return timeTxt;
		
	}
	
	
	/**
	 * Adapter over the activity's items list; rows are reused through ViewHolder, and both gap
	 * columns are hidden on the first lap.
	 */
	class StopwatchList extends BaseAdapter { 
		 
        private Context context;	 
        private ArrayList<TimeData> list;	 
        private int layout;
        private LayoutInflater inflater;	 
        public StopwatchList(Context context, int layout, ArrayList<TimeData> list) 
        {
                this.context = context;
                this.layout = layout;
                this.list = list;	 
                inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);	 
        }	 
        
        public int getCount() { 
                return list == null?0:list.size();
        }	 
        
        public long getItemId(int i) {
                return i;
        }
         
        public TimeData getItem(int i) {
        	TimeData rt = null;
                // Returns null for positions past the end rather than throwing.
                if(list != null && list.size() > i)
                	rt = list.get(i);
                return rt;
        }
         
        public View getView(int position, View convertView, ViewGroup parent) {
                ViewHolder holder;
                
                // New rows are inflated once with their five text views cached in the tag;
                // recycled rows reuse the cache.
                if (convertView == null) {
                	convertView = inflater.inflate(layout, parent, false);
                	holder = new ViewHolder();
                	holder.list_time_seq       = (TextView) convertView.findViewById(R.id.list_time_seq);
                	holder.list_time           = (TextView) convertView.findViewById(R.id.list_time);
                	holder.list_time_sub       = (TextView) convertView.findViewById(R.id.list_time_sub);
                	holder.list_time_gap       = (TextView) convertView.findViewById(R.id.list_time_gap);
                	holder.list_time_prev_gap  = (TextView) convertView.findViewById(R.id.list_time_prev_gap);
                	convertView.setTag(holder);
                }else{
                	holder = (ViewHolder)convertView.getTag();
                }
                
                TimeData data = list.get(position);
                
                if(data != null)
                {
                		                	
                	// Visibility is set in both branches because a recycled view may still carry
                	// the previous row's state.
                	if(data.getSeq() == 1){
                		holder.list_time_gap.setVisibility(View.INVISIBLE);
                		holder.list_time_prev_gap.setVisibility(View.INVISIBLE);                		
                	}else{
                		holder.list_time_gap.setVisibility(View.VISIBLE);
                		holder.list_time_prev_gap.setVisibility(View.VISIBLE);                		
                	}
                		
                	holder.list_time_seq.setText(String.valueOf(data.getSeq()));
                	holder.list_time.setText(data.getTimeString());            
                	holder.list_time_sub.setText(data.getTimeStringSub());            
                	holder.list_time_gap.setText(data.getTimeGapRoot());            
                	holder.list_time_prev_gap.setText(data.getTimeGapPrev());            

                }
                 
                return convertView;
        }
	 
	}
	

	
	
	/**
	 * One lap row: sequence number, time split into main and millisecond text, and two gap strings
	 * that stay null until addRecord sets them.
	 */
	class TimeData{
		
		int     seq              = 0;
		String  timeString       = null;
		String  timeStringSub    = null;
		String  timeGapRoot      = null;
		String  timeGapPrev      = null;		
		
		public int getSeq() {
			return seq;
		}
		public void setSeq(int seq) {
			this.seq = seq;
		}
		public String getTimeString() {
			return timeString;
		}
		public void setTimeString(String timeString) {
			this.timeString = timeString;
		}
		public String getTimeStringSub() {
			return timeStringSub;
		}
		public void setTimeStringSub(String timeStringSub) {
			this.timeStringSub = timeStringSub;
		}
		public String getTimeGapRoot() {
			return timeGapRoot;
		}
		public void setTimeGapRoot(String timeGapRoot) {
			this.timeGapRoot = timeGapRoot;
		}
		public String getTimeGapPrev() {
			return timeGapPrev;
		}
		public void setTimeGapPrev(String timeGapPrev) {
			this.timeGapPrev = timeGapPrev;
		}
		
		
		
	}
	
	
	
	/**
	 * Caches a row's text views so recycled rows skip repeated findViewById.
	 */
	static class ViewHolder {
        TextView list_time_seq;
        TextView list_time;
        TextView list_time_sub;
        TextView list_time_gap;
        TextView list_time_prev_gap;
	}	
	
	
}
