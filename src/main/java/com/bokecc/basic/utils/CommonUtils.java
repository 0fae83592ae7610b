/*
 * Collects static helpers for an Android app: clipboard access, dp and px conversion, keyboard and
 * window queries, compound drawables, package checks, finding an activity from a context, logging
 * gated by logEnabled, and turning a throwable into text for the user. On the error path,
 * unwrapException first walks the cause chain down to a recognised network, storage or parsing
 * exception. One of the two getErrorMessage overloads then picks a string resource by the type it
 * found. An IOException seen there also sets the app-wide HTTP-error flag in AppPrefs. Many
 * helpers catch their own exceptions and fall back to a default.
 */
package com.bokecc.basic.utils;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.bokecc.basic.rpc.ApiException;
import com.bokecc.basic.rpc.BitmapDecodeException;
import com.bokecc.basic.rpc.NoSignalException;
import com.bokecc.basic.rpc.RpcException;
import com.bokecc.basic.rpc.SdcardException;
import com.bokecc.basic.rpc.UploadException;
import com.bokecc.dance.R;
import com.bokecc.dance.app.GlobalApplication;

import java.io.EOFException;
import java.io.IOException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

@Deprecated
public class CommonUtils {

	/**
	 * Default tag for logDebug(CharSequence) and both logError overloads.
	 */
	public final static String logTag = "cm";

	/**
	 * Gates every log helper in this class. It defaults to false, so nothing is logged until a
	 * caller sets it.
	 */
	public static boolean logEnabled;

	@Deprecated
	public static void copyToClipboard(Context context, String text) {
		// Uses the legacy android.text.ClipboardManager, whose setText replaces the current clip
		// with plain text.
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setText(text);
	}

	/**
	 * Returns the context's display metrics. If reading them throws, it returns a freshly
	 * constructed DisplayMetrics whose fields were never filled in, instead of throwing.
	 */
	private static DisplayMetrics getDisplayMetrics3(
			Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		try {
			dm = context.getResources().getDisplayMetrics();
		} catch(Exception e) {
			e.printStackTrace();
		}
		return dm;
	}

	@Deprecated
	public static int getStatusBarHeight(Activity context) {
		// Takes the top of the window's visible display frame as the status bar height, so the
		// result depends on the decor view's current layout.
		Rect rect= new Rect();
		Window window = context.getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(rect);
		return rect.top;
	}

	@Deprecated
	public static int dpToPx(Context context, float dp) {
		DisplayMetrics displayMetrics = getDisplayMetrics3(context);
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: at density
		// 2.0, 10.3 dp gives 20.6 + 0.5 = 21.1, which truncates to 21.
		return (int) ((dp * displayMetrics.density) + 0.5F);
	}

	@Deprecated
	public static int pxToDp(Context context, float px) {
		DisplayMetrics dm = getDisplayMetrics3(context);
		// Inverse of dpToPx with the same rounding: 45 px at density 2.0 gives 22.5 + 0.5 = 23.
		return (int) ((px / dm.density) + 0.5F);
	}

	@Deprecated
	public static int spToPx(Context context, float sp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sp, context.getResources().getDisplayMetrics());
	}

	// Unwrap RpcException IOException
	private static Throwable unwrapException(Throwable e) {
		// A null throwable stays null, and the getErrorMessage callers then deal with it in their
		// own catch blocks.
		if(e == null)
			return null;
		// Descends through getCause until it reaches one of the listed types or an exception with
		// no cause. Because IOException covers the network types listed before it, any IOException
		// in the chain stops the walk. Example: a RuntimeException wrapping a
		// SocketTimeoutException yields the timeout.
		while(e.getCause() != null && !(e instanceof NoSignalException)
				&& !(e instanceof NoRouteToHostException)
				&& !(e instanceof SocketTimeoutException)
				&& !(e instanceof UnknownHostException) && !(e instanceof IOException)
				&& !(e instanceof SdcardException)
				&& !(e instanceof JSONException)) {
			e = e.getCause();
		}
		return e;
	}

	//get error message from throwable
	public static String getErrorMessage(Context context, Throwable e, int strId) {
		try {
			String displayMessage = "";
			Throwable throwable = unwrapException(e);
			if(throwable instanceof NoSignalException) {
				// The resource text is used only when the message is empty.
				displayMessage = TextUtils.isEmpty(throwable.getMessage()) ? context
						.getString(R.string.NoSignalException)
						: throwable.getMessage();
			} else if(throwable instanceof NoRouteToHostException) {
				displayMessage = context.getString(R.string.NoRouteToHostException) + "-"
						+ throwable.getMessage();

			} else if(throwable instanceof SocketTimeoutException) {
				displayMessage = context.getString(R.string.SocketTimeoutException) + "-"
						+ throwable.getMessage();
			} else if(throwable instanceof UnknownHostException) {
				displayMessage = context.getString(R.string.UnknownHostException) + "-"
						+ throwable.getMessage();
			} else if(throwable instanceof EOFException) {
				displayMessage = "EOFException" + " - " + throwable.getMessage();
			} else if(throwable instanceof IOException) {
				// Reached only by IOExceptions that no earlier branch matched. EOFException and
				// the three network types are IOException subclasses, so their branches must come
				// first or this generic text would win.
				displayMessage = context.getString(R.string.IOException) + "-"
						+ throwable.getMessage();
				// Records that an HTTP-level I/O failure happened; the flag is written only when
				// it is not already set.
				if (!AppPrefs.hasHttpError(GlobalApplication.getAppContext())) {
					AppPrefs.setHasHttpError(GlobalApplication.getAppContext(), true);
				}
			} else if(throwable instanceof SdcardException) {
				displayMessage = throwable.getMessage();
			} else if(throwable instanceof RpcException) {
				displayMessage = context.getString(R.string.RpcException) + "-"
						+ throwable.getMessage();
			} else if(throwable instanceof JSONException) {
				displayMessage = context.getString(R.string.JsonException) + "-"
						+ throwable.getMessage();
			} else if(throwable instanceof BitmapDecodeException) {
				displayMessage = context.getString(R.string.BitmapDecodeException) + "-"
						+ throwable.getMessage();
			} else if(throwable instanceof UploadException){
				// Uses the upload exception's own error description, with no resource prefix.
				displayMessage = ((UploadException)throwable).getErrorDesc();
			} else {
				displayMessage = context.getString(R.string.OthersException) + "-"
						+ throwable.getMessage();
			}

			// This second pass overrides the text chosen above. RpcException collapses to the
			// common text and JSONException drops the raw message. An ApiException shows its error
			// description, falling back to the common text when that is empty.
			if(throwable instanceof RpcException) {
				displayMessage = context.getString(R.string.CommonException);
			} else if(throwable instanceof JSONException) {
				displayMessage = context.getString(R.string.JsonException);
			} else if(throwable instanceof ApiException) {
				displayMessage = ((ApiException) throwable).getErrorDesc();
				if(TextUtils.isEmpty(displayMessage)) {
					displayMessage = context.getString(R.string.CommonException);
				}
			}

			// strId must name a format string taking one argument; the built message is
			// substituted into it.
			if(strId > 0) {
				return context.getString(strId, displayMessage);
			} else {
				return context.getString(R.string.CommonError, displayMessage);
			}

		}catch (Exception e2){
			// Any failure, such as a missing resource or a null throwable reaching getMessage in
			// the fallback branch, yields an empty string instead of an exception.
			return "";
		}
	}

	//get error message from throwable
	public static String getErrorMessage(Context context, Throwable e) {
		// Short variant: returns only the type's resource text, with no raw message and no
		// template wrapping. There is no EOFException branch, so an EOFException gets the generic
		// IOException text here.
		try {
			String displayMessage = "";
			Throwable throwable = unwrapException(e);
			if(throwable instanceof NoSignalException) {
				displayMessage = TextUtils.isEmpty(throwable.getMessage()) ? context
						.getString(R.string.NoSignalException) : throwable.getMessage();
			} else if(throwable instanceof NoRouteToHostException) {
				displayMessage = context.getString(R.string.NoRouteToHostException);

			} else if(throwable instanceof SocketTimeoutException) {
				displayMessage = context.getString(R.string.SocketTimeoutException);
			} else if(throwable instanceof UnknownHostException) {
				displayMessage = context.getString(R.string.UnknownHostException);
			} else if(throwable instanceof IOException) {
				displayMessage = context.getString(R.string.IOException);
				// Same HTTP-error flag as in the detailed variant.
				if (!AppPrefs.hasHttpError(GlobalApplication.getAppContext())) {
					AppPrefs.setHasHttpError(GlobalApplication.getAppContext(), true);
				}
			} else if(throwable instanceof SdcardException) {
				displayMessage = throwable.getMessage();
			} else if(throwable instanceof RpcException) {
				displayMessage = context.getString(R.string.RpcException);
			} else if(throwable instanceof JSONException) {
				displayMessage = context.getString(R.string.JsonException);
			} else if(throwable instanceof BitmapDecodeException) {
				displayMessage = context.getString(R.string.BitmapDecodeException);
			} else if(throwable instanceof UploadException){
				displayMessage = ((UploadException)throwable).getErrorDesc();
			} else {
				// For other types the raw message is returned and may be null. A null throwable
				// (unwrapException(null) returns null) throws here and falls back to the
				// OthersException text.
				try {
					displayMessage = throwable.getMessage();
				} catch (Exception e2) {
					displayMessage = context.getString(R.string.OthersException);
				}
			}
			return displayMessage;

		} catch (Exception e2) {
			// Failures elsewhere, such as a missing string resource, return an empty string.
			return "";
		}
	}

	@Deprecated
	public static void logDebug(CharSequence message) {
		logDebug(logTag, message);
	}

	@Deprecated
	public static void logDebug(String tag, CharSequence message) {
		// Null or empty messages are skipped even when logging is enabled.
		if(logEnabled && !TextUtils.isEmpty(message)) {
			try {
				Log.d(tag, message.toString());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Deprecated
	public static void logError(CharSequence message) {
		if(logEnabled && !TextUtils.isEmpty(message)) {
			try {
				Log.e(logTag, message.toString());
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Deprecated
	public static void logError(Throwable throwable) {
		if(logEnabled && throwable != null) {
			try {
				// Logs with an empty message, so the throwable's stack trace carries the content.
				Log.e(logTag, "", throwable);
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Deprecated
	public static void hideKeyboard(Context context,View view) {
		// Uses the given view's window token. HIDE_NOT_ALWAYS leaves the keyboard up if the user
		// explicitly opened it. Any exception, such as one from a null view, is swallowed.
		try {
			InputMethodManager inputManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(inputManager != null) {
				inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}

		} catch(Exception e) {
		}
	}

	@Deprecated
	public static void hideKeyboard(Activity activity) {
		try {
			InputMethodManager inputManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(inputManager != null) {
				// When no view has focus, getCurrentFocus returns null and the resulting exception
				// is swallowed, so the call does nothing.
				inputManager.hideSoftInputFromWindow(activity.getCurrentFocus()
						.getWindowToken(), 0);
			}

		} catch(Exception e) {
		}
	}

	@Deprecated
	public static boolean isSoftInputUnset(Activity activity){
		// Compares the whole mode field, state and adjust bits together, with the unspecified
		// state value. Both unspecified values are zero, so this is true only when both parts are
		// unset.
		return activity.getWindow().getAttributes().softInputMode ==
				WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED;
	}

	@Deprecated
	public static void toggleKeyboard(Activity activity) {
		try {
			InputMethodManager inputManager = (InputMethodManager) activity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if(inputManager != null) {
				// HIDE_IMPLICIT_ONLY limits the hiding side of the toggle to a keyboard that was
				// shown implicitly.
				inputManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
			}

		} catch(Exception e) {
		}
	}

	@Deprecated
	public static int getScreenHeight(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		// Reads the default display through the legacy Display getters.
		return wm.getDefaultDisplay().getHeight();
	}

	@Deprecated
	public static int getScreenWidth(Context context) {
		WindowManager wm = (WindowManager) context.getSystemService(
				Context.WINDOW_SERVICE);
		return wm.getDefaultDisplay().getWidth();
	}

	@Deprecated
	public static void setLeftDrawable(TextView textView, int drawableId,
																		 Context context) {
		Drawable drawable = context.getResources().getDrawable(drawableId);
		// setCompoundDrawables draws with the drawable's current bounds, so the bounds are set to
		// its minimum size first.
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable
				.getMinimumHeight());
		textView.setCompoundDrawables(drawable, null, null, null);
	}

	@Deprecated
	public static void setLeftDrawableNoPadding(TextView textView, int drawableId,
																							Context context) {
		Drawable drawable = context.getResources().getDrawable(drawableId);
		// Unlike setLeftDrawable, no bounds are set here, so the drawable keeps whatever bounds it
		// already carries; only the gap to the text is cleared.
		textView.setCompoundDrawablePadding(0);
		textView.setCompoundDrawables(drawable, null, null, null);
	}

	@Deprecated
	public static boolean isAppInstalled(Context context,String pkg){
		try {
			PackageManager packageManager = context.getPackageManager();
			// Flag 0 asks for basic package info only. Names are collected into a list and checked
			// with contains, so a null or unknown pkg gives false, as does any failure below.
			List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
			List<String> allApps = new ArrayList<>();
			if(pinfo != null){
				for(int i=0;i<pinfo.size();i++){
					allApps.add(pinfo.get(i).packageName);
				}
			}

			return allApps.contains(pkg);
		} catch (Exception e){
			e.printStackTrace();
			return false;
		}
	}

	@Deprecated
	public static void launchApp(Context context,String pkg){
		try {
			PackageManager packageManager = context.getPackageManager();
			// getLaunchIntentForPackage gives null for a package with no launch entry; that case
			// and any other failure to start are ignored.
			context.startActivity(packageManager.getLaunchIntentForPackage(pkg));
		} catch (Exception e){
		}
	}

	@Deprecated
	public static Activity getActivity(Context cont) {
		// Unwraps ContextWrapper base contexts recursively until it finds an Activity. A context
		// that is neither, or a null base, yields null.
		if (cont == null)
			return null;
		else if (cont instanceof Activity)
			return (Activity)cont;
		else if (cont instanceof ContextWrapper)
			return getActivity(((ContextWrapper)cont).getBaseContext());
		return null;
	}
}
