/*
 * Opens the store page for this app or for its developer, and shares a store link through a fixed
 * set of social and mail apps. Each store method first tries the store app's market scheme. When
 * no activity can handle that, it retries the same intent with a web address. shareApp asks
 * createShareIntent for one send intent per known app name, each aimed at one installed app, and
 * shows them together in a single chooser.
 */
package com.ralretra.forecastpro.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class StoreNavigator {
    public static void openAppInStore(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets this start from a context that is not an Activity, such as the application
        // context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://details?id=com.ralretra.forecastpro"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached when no installed app handles the market scheme; the web page is tried
            // instead, and any failure there is ignored.
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ralretra.forecastpro"));
                context.startActivity(intent);
            } catch (Exception e1) {
            }
        }

    }

    /**
     * Same market-then-web fallback as openAppInStore, aimed at the developer page.
     */
    public static void openDeveloperPage(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://developer?id=Sample+Studio"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
                context.startActivity(intent);
            } catch (Exception e1) {
            }
        }
    }

    /**
     * Behaves exactly like openAppInStore.
     */
    public static void openAppListing(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            intent.setData(Uri.parse("market://details?id=com.ralretra.forecastpro"));
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.ralretra.forecastpro"));
                context.startActivity(intent);
            } catch (Exception e1) {
            }
        }
    }

    public static void shareApp(Context context) {
        if (context != null) {

            List<Intent> shareIntents = new ArrayList<Intent>();
            // Each name is matched as a substring of installed package and activity names, so only
            // apps that are actually installed end up in the chooser.
            String[] names = { "facebook", "twitter", "plus", "line", "zalo", "gmail" };
            for (String name :
                    names) {
                Intent shareIntent = createShareIntent(context, name);
                if (shareIntent != null) {
                    shareIntents.add(shareIntent);
                }
            }

            // When none of the listed apps is installed, nothing is shown.
            if (!shareIntents.isEmpty()) {

                try {
                    // The first matched intent becomes the chooser's main target. It is removed
                    // from the list so it is not offered twice, and the rest are passed as extra
                    // initial intents.
                    Intent chooserIntent = Intent.createChooser(shareIntents.remove(0), "Share app");
                    chooserIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    chooserIntent.putExtra(
                            Intent.EXTRA_INITIAL_INTENTS, shareIntents
                                    .toArray(new Parcelable[shareIntents.size()]));
                    context.startActivity(chooserIntent);
                } catch (Exception e) {
                }
            }


        }

    }

    /**
     * Returns a send intent bound to the first installed app whose package or activity name
     * contains type, or null when no app matches.
     */
    private static Intent createShareIntent(Context context,String type) {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);

        if (type.equals("gmail")) {
            // The mail match is queried with a wildcard MIME type; the other names are queried
            // with plain text.
            shareIntent.setType("*/*");
        } else {
            shareIntent.setType("text/plain");
        }
        boolean hasShare = false;
        // Get a list of apps that can share text content.
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent,
                0);
        for (final ResolveInfo app : activityList) {
            // Only the installed names are lowercased, so type must already be lower case to
            // match.
            if ((app.activityInfo.packageName.toLowerCase().contains(type)) ||
                    (app.activityInfo.name.toLowerCase().contains(type))) {
                hasShare = true;

                shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Android Weather app");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "http://play.google.com/store/apps/details?id=com.ralretra.forecastpro");
                // Binding the intent to one package makes its chooser entry open that app
                // directly.
                shareIntent.setPackage(app.activityInfo.packageName);
                break;
            }
        }

        if (hasShare) {
            return shareIntent;
        } else {
            return null;
        }
    }
}
