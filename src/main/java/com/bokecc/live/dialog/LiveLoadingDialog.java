/*
 * Shows a full-screen loading dialog whose only content is a tip text view. onCreate sets the
 * layout, finds that view and stretches the window to fill the screen with a light dim. Back can
 * cancel the dialog but touching outside cannot.
 */
package com.bokecc.live.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.bokecc.dance.R;

public class LiveLoadingDialog extends AlertDialog{
	
	/** 上下文对象 **/ 
	Context mContext;
	private TextView tv_dialog_tips;
	
	
	public LiveLoadingDialog(Context context) 
	{ 
		// Uses the CustomProgressDialog theme instead of a default alert style.
		super(context,R.style.CustomProgressDialog); 
		mContext = context; 
	} 

	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.layout_live_prepare); 
		initViews(); 
		Window window = getWindow(); 
		WindowManager.LayoutParams lp = window.getAttributes();
		//设置窗口的属性，例如透明度、位置等
		window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL); 
		// Matching the parent in both dimensions makes the centre gravity set above have no
		// visible effect on the window's size.
		lp.width = LayoutParams.MATCH_PARENT; 
		lp.height = LayoutParams.MATCH_PARENT; 
		//调整窗口背景的覆盖上的灰色就越深
		lp.dimAmount = 0.3f; 
		window.setAttributes(lp);
		setCancelable(true);
		setCanceledOnTouchOutside(false);
	} 


	/** 初始化控件 **/ 
	private void initViews() { 

		tv_dialog_tips = (TextView) findViewById(R.id.tv_dialog_tips);
	} 

	public void setMessageText( String msg) { 
		// The view is looked up again on every call, so this only works after the content view has
		// been set, that is once the dialog has been created.
		tv_dialog_tips = (TextView)findViewById(R.id.tv_dialog_tips);
		tv_dialog_tips.setText(msg); 
	} 
}
