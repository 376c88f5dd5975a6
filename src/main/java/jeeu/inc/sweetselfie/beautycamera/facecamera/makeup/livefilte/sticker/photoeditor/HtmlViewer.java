/*
 * Full-screen activity that shows a web page named in the launching intent, under a custom action
 * bar whose title text also comes from the intent. onCreate installs the custom bar, makes a
 * WebView the whole content, reads KEY_TITLE and KEY_URL from the extras and loads the URL. initUI
 * then makes the bar's home button close the activity.
 */
package jeeu.inc.sweetselfie.beautycamera.facecamera.makeup.livefilte.sticker.photoeditor;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.TextView;

public class HtmlViewer extends AppCompatActivity {
    public static final String KEY_URL = "url";
    public static final String KEY_TITLE = "title";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setCustomView(R.layout.custom_action_bar);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        WebView webView = new WebView(this);
        setContentView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // The launching intent must carry extras; the title and URL are read from them without
        // defaults.
        Bundle bundle = getIntent().getExtras();
        String titleStr = bundle.getString(KEY_TITLE);
        String url = bundle.getString(KEY_URL);
        // The title view is part of the custom action bar, not the WebView content, so it is found
        // here after the bar was set.
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(titleStr);
        webView.loadUrl(url);

        initUI();
    }

    private void initUI() {
        View btnHome = findViewById(R.id.btn_home);
        btnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        }
        );
    }
}
