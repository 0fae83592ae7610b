/*
 * Shows a bottom-anchored confirmation after a video is favourited, without dimming the page
 * behind it. The close button only dismisses it. The other button dismisses it, logs the click,
 * opens main tab 3 and posts EventToMyCollect on EventBus. Setup logs a view event, and the dialog
 * dismisses itself after five seconds if it is still showing.
 */
package com.bokecc.dance.views.favorite;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bokecc.basic.utils.IntentUtils;
import com.bokecc.basic.utils.StatUtils;
import com.bokecc.dance.R;
import com.bokecc.dance.models.event.EventToMyCollect;
import com.bokecc.dance.serverlog.EventLog;

import org.greenrobot.eventbus.EventBus;

public class FavSuccessDialog extends Dialog {

    private TextView lookButton;
    private ImageView closeButton;
    private Activity activity;

	public FavSuccessDialog(Context context) {
		super(context, R.style.NewDialog);
		// The context must be an Activity or this cast throws; the activity is used later for
		// stats and navigation.
		activity = (Activity) context;
		setCancelable(true);
		// Back dismisses the dialog, but touches outside it do not.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialog_hascollect_video);
		Window window = this.getWindow();
		if (window != null) {
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.height = WindowManager.LayoutParams.WRAP_CONTENT;
			wl.width = WindowManager.LayoutParams.MATCH_PARENT;
			wl.dimAmount = 0.0f;
			window.setGravity(Gravity.BOTTOM);
			window.setAttributes(wl);
			window.setWindowAnimations(R.style.senddialogstyle);
			// Views are wired only when a window exists; without one, the buttons get no listeners
			// and no auto-dismiss is scheduled.
			setupViews();
		}
	}

	public void setupViews() {

		EventLog.reportEvent2("e_playpage_fav_success_view");
		lookButton = findViewById(R.id.tvlook);
		closeButton = findViewById(com.ixdatia.fitness.R.id.iv_close);
		lookButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();

				StatUtils.countEvent(activity, "EVENT_COLLECT_LOOKLOOK");

				EventLog.reportEvent2("e_playpage_fav_success_click");

				IntentUtils.openMainTab(activity, 3);
				EventBus.getDefault().post(new EventToMyCollect());
			}
		});
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					if (FavSuccessDialog.this.isShowing()) {
						dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Posted on the button's view, so it runs on the UI thread 5000 ms later. The isShowing
		// check skips dismissing a dialog already closed by hand, and any exception from dismiss
		// is printed rather than thrown.
		lookButton.postDelayed(new Runnable() {
			@Override
			public void run() {
				try {
					if (FavSuccessDialog.this.isShowing()) {
						dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, 5000);
	}
}
