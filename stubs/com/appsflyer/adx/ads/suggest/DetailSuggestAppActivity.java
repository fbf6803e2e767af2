// Stand-in for the in-house cross-promotion screen com.appsflyer.adx.ads.suggest.DetailSuggestAppActivity: shows the
// suggested app and opens its store page (market://, else https) on tap. Views are built in code.
package com.appsflyer.adx.ads.suggest;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class DetailSuggestAppActivity extends Activity {
    private static final String EXTRA_APP = "app_suggest";

    public static void launch(Context context, AppSuggest app) {
        Intent intent = new Intent(context, DetailSuggestAppActivity.class).putExtra(EXTRA_APP, app);
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final AppSuggest app = (AppSuggest) getIntent().getSerializableExtra(EXTRA_APP);
        if (app == null) {
            finish();
            return;
        }
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView name = new TextView(this);
        name.setText(app.getPackageName());
        root.addView(name);
        Button install = new Button(this);
        install.setText(android.R.string.ok);
        install.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openStore(app.getPackageName());
            }
        });
        root.addView(install);
        setContentView(root);
    }

    private void openStore(String pkg) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
        }
    }
}
