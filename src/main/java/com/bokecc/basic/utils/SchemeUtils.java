package com.bokecc.basic.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.ixdatia.datasdk.app.Constants;

import java.util.Locale;

/**
 * Deep links: urls of another scheme than http(s) open the app that handles them.
 */
public class SchemeUtils {

    /** A url with a scheme other than http or https. */
    public static boolean isSchemeUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return scheme != null && !"http".equalsIgnoreCase(scheme) && !"https".equalsIgnoreCase(scheme);
    }

    /** The app's own links: its "ixdatia" scheme, a host in the API's domain, or the host of the API base url in use. */
    public static boolean isTrustedUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        if ("ixdatia".equalsIgnoreCase(uri.getScheme())) {
            return true;
        }
        String host = uri.getHost();
        if (host == null) {
            return false;
        }
        String apiHost = Constants.IXDATIA_HOST;
        String domain = apiHost.substring(apiHost.indexOf('.') + 1);
        host = host.toLowerCase(Locale.ROOT);
        return host.equals(domain) || host.endsWith("." + domain)
                || host.equalsIgnoreCase(Uri.parse(Constants.getBaseUrl()).getHost());
    }

    private static Intent viewIntent(String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Some installed app handles the url. */
    public static boolean canOpenScheme(Context context, String url) {
        return context != null && !TextUtils.isEmpty(url)
                && viewIntent(url).resolveActivity(context.getPackageManager()) != null;
    }

    public static boolean canOpenUrl(Context context, String url) {
        return canOpenScheme(context, url);
    }

    /** Opens the url in the app that handles it; false when none does. */
    public static boolean openScheme(Context context, String url) {
        if (!canOpenScheme(context, url)) {
            return false;
        }
        try {
            context.startActivity(viewIntent(url));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean openThirdAppScheme(Context context, String url) {
        return openScheme(context, url);
    }

    public static boolean tryOpenScheme(Context context, String url) {
        return openScheme(context, url);
    }

    /**
     * For a web view: true when the url was dealt with here (a deep link, opened when some app
     * handles it); false for http(s) urls, which the web view loads itself.
     */
    public static boolean handleScheme(Context context, String url) {
        if (!isSchemeUrl(url)) {
            return false;
        }
        openScheme(context, url);
        return true;
    }
}
