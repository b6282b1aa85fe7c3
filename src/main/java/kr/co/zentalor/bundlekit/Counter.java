/*
 * Shows a four-digit counter drawn with digit images. The plus and minus buttons change count and
 * redraw it. The reset button opens a confirmation dialog whose positive button sets count to
 * zero. setCounterView is the only place that maps count onto the four ImageViews, so every change
 * ends by calling it.
 */
package kr.co.zentalor.bundlekit;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import java.text.DecimalFormat;

/**
 * 카운터 화면 
 *
 */
public class Counter extends Activity{
	/**
	 * Indexed by digit value 0 to 9 to give the drawable for that digit; it is filled in onCreate
	 * before the first setCounterView call.
	 */
	int[] number = null;		//이미지 파일 
	int count = 0;				//카운터 숫자 
	DecimalFormat df = null;

	ImageButton btnBack = null;
	ImageButton btnPlus = null , btnMinus = null , btnReset = null;
	ImageView[] digits = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.counter);
		
		//imageButton Plus Minus reset 세팅
		btnPlus = (ImageButton)this.findViewById(R.id.btn_plus);
		btnMinus = (ImageButton)this.findViewById(R.id.btn_minus);
		btnReset = (ImageButton)this.findViewById(R.id.btn_reset);
		
		btnPlus.setOnClickListener(btnClick);
		btnMinus.setOnClickListener(btnClick);
		btnReset.setOnClickListener(btnClick);
		
		//카운터 image 4개 세팅
		digits = new ImageView[4];
		digits[0] = (ImageView)this.findViewById(R.id.digit_1);
		digits[1] = (ImageView)this.findViewById(R.id.digit_2);
		digits[2] = (ImageView)this.findViewById(R.id.digit_3);
		digits[3] = (ImageView)this.findViewById(R.id.digit_4);
		
		// Must be filled before setCounterView runs below, because that method indexes it.
		number= new int[10];
		number[0] = R.drawable.num0;
		number[1] = R.drawable.num1;
		number[2] = R.drawable.num2;
		number[3] = R.drawable.num3;
		number[4] = R.drawable.num4;
		number[5] = R.drawable.num5;
		number[6] = R.drawable.num6;
		number[7] = R.drawable.num7;
		number[8] = R.drawable.num8;
		number[9] = R.drawable.num9;
		
		//카운터 format
		String pattern = "00000000";
		// Pads to eight digits, so 42 becomes "00000042" and the digit loop always finds at least
		// four characters.
		df = new DecimalFormat(pattern);
		
		setCounterView();
		
		btnBack = (ImageButton)this.findViewById(R.id.btn_back_counter);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * 증가 버튼 클릭시 
	 */
	private void setPlus(){
		if(count > 99999999){
			count = 0;
		}else{
			count++;
		}
		setCounterView();
	}
	
	/**
	 * 감소 버튼 클릭시 
	 */
	private void setMinus(){
		// Going below zero wraps to 9999, the largest value the four images can show.
		if(count == 0){
			count = 9999;
		}else{
			count--;
		}
		setCounterView();
	}
	
	/**
	 * 초기화 
	 */
	private void setReset(){
		count = 0;
		setCounterView();
	}
	
	/**
	 * 숫자 카운터 View 세팅 
	 */
	private void setCounterView(){
		String strValue = df.format(count);
		
		int digitIdex = 3;		//카운터 image view index
		
		//카운터 번호 세팅
		for(int i = strValue.length() ; i > 0 && i > strValue.length()-4 ; i--){
			String temp = String.valueOf(strValue.charAt(i-1));
			int idx = Integer.parseInt(temp);
			digits[digitIdex--].setImageResource(number[idx]);
		}
	}
	
	/**
	 * The id passed to showDialog and matched in onCreateDialog.
	 */
	private final int DIALOG_RESET = 100;
	
	/**
	 * onCreateDialog 
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		// For managed dialogs the activity calls this only the first time an id is shown and
		// reuses the dialog afterwards, so onPrepareDialog is where changes for each showing would
		// go.
		switch(id){
		case DIALOG_RESET:
			AlertDialog ad = new AlertDialog.Builder(this)
            .setTitle("Counter Reset")
            .setIcon(R.drawable.icon_counter)
            .setMessage("0000 으로 초기화 하시겠습니까?")
            .setPositiveButton("확인", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                	setReset();
                }
            })
            .setNegativeButton("취소", null)
            .create();	
			return ad;
		}
		return null;
	}
	
	/**
	 * 버튼 클릭 리스너 
	 */
	View.OnClickListener btnClick = new View.OnClickListener() {
		public void onClick(View v) {
			// Reset does not clear the count at once; it only shows the dialog, and setReset runs
			// from the dialog's positive button.
			if(v.getId() == R.id.btn_plus){
				setPlus();
			}else if(v.getId() == R.id.btn_minus){
				setMinus();
			}else if(v.getId() == R.id.btn_reset){
				showDialog(DIALOG_RESET);
			}
		}
	};
	
	/**
	 * onPrepareDialog
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		
	}

}
