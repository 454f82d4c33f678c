/*
 * Shows one remote file link inside a WebView. PDFs go through the Docs viewer, and every followed
 * link stays in the same view. The caller passes the link under EXTRA_FILE_LINK and a type under
 * "ext". onCreate configures the view, installs clients that drive the title and the progress bar,
 * then either restores saved WebView state or loads the link. The menu offers opening the link in
 * another app or exiting, and destroyWebView tears the view down both on exit and in onDestroy.
 */
package com.in.skydrive.advancefree.skydrive;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.h;
import com.google.android.gms.analytics.l;
import com.in.skydrive.advancefree.LiveSdkSampleApplication;
import com.in.skydrive.advancefree.R;
import com.in.skydrive.advancefree.util.WebViewFixed;

public class WebActivity extends AppCompatActivity {

    /**
     * Kept for the open-with menu item, which does nothing when it is null.
     */
    private String fileLink;
    String fileType;
    ProgressBar progressBar;
    Toolbar toolbar;
    RelativeLayout rootContainer;
	public static final String EXTRA_FILE_LINK = "extra_file_link";
    private WebViewFixed webView;
    /**
     * Last title reported by onReceivedTitle; onPageFinished prefixes it with the page's host.
     */
    private String pageTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.web_activity);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        rootContainer = (RelativeLayout)findViewById(R.id.root_web_container);
        progressBar = (ProgressBar)findViewById(R.id.progressBar1);
        progressBar.setMax(100);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        fileLink = getIntent().getStringExtra(EXTRA_FILE_LINK);
        fileType = getIntent().getStringExtra("ext");

        webView = (WebViewFixed)findViewById(R.id.webBrowserView);
        webView.resumeTimers();
        webView.getSettings().setJavaScriptEnabled(true);
        // With these two off, loaded pages cannot read local files or content-provider data
        // through the WebView.
        webView.getSettings().setAllowFileAccess(false);
        webView.getSettings().setAllowContentAccess(false);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setUseWideViewPort(true);

        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onPageFinished(final WebView view, final String url) {
                // The title combines what is known. A page on host h titled T shows "h : T", and a
                // page without a reported title shows only h. When neither is known, the title is
                // left unchanged.
                final String host = Uri.parse(url).getHost();
                if (host != null && pageTitle != null)
                    setTitle(host + " : " + pageTitle);
                else if (host != null)
                    setTitle(host);
                else if (pageTitle != null)
                    setTitle(pageTitle);
            }
        });
        
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(final WebView view, final int progress) {
                // The bar's enabled flag records whether it is currently shown. Progress below 100
                // shows it; reaching 100 resets it to 0 and hides it again for the next load.
                if (!progressBar.isEnabled() && progress < 100) {
                    progressBar.setEnabled(true);
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(progress);
                if (progress == 100) {
                    progressBar.setProgress(0);
                    progressBar.setEnabled(false);
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onReceivedTitle(final WebView view, final String title) {
                pageTitle = title;
                setTitle(title);
            }
        });

        // After recreation the saved WebView history and page are restored instead of reloading
        // the original link.
        if (savedInstanceState != null)
            webView.restoreState(savedInstanceState);
        else {
            // The "ext" extra must be present; it is compared without a null check. A PDF goes
            // through the Docs viewer, with the link URL-encoded as its url parameter.
            if (fileType.equals("pdf"))
                webView.loadUrl("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(fileLink));
            else
                webView.loadUrl(fileLink);
        }

        // Google Analytics.
        l mTracker = ((LiveSdkSampleApplication) getApplication())
                .getTracker(LiveSdkSampleApplication.TrackerId.APP_TRACKER);
        mTracker.b("Online View in " + this.getClass().getSimpleName());
        mTracker.a(new h.a().a());
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Items are added by title alone, so both get item id 0; onOptionsItemSelected therefore
        // matches them by title.
        MenuItem mi_open_with = menu.add(getString(R.string.open_with)).setIcon(getResources().getDrawable(R.drawable.ic_open_in_browser));
        MenuItemCompat.setShowAsAction(mi_open_with, MenuItem.SHOW_AS_ACTION_ALWAYS);
        MenuItem mi_exit = menu.add(getString(R.string.exit)).setIcon(getResources().getDrawable(R.drawable.menu_exit));
        MenuItemCompat.setShowAsAction(mi_exit, MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                break;
            default:
                // Both added items share id 0 and land here, so the title decides the action.
                if(item.getTitle().equals(getString(R.string.open_with))){
                    if(fileLink==null)
                        return true;
                    // Hands the raw link to any app that handles ACTION_VIEW for it, not to this
                    // WebView.
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(fileLink));
                    startActivity(browserIntent);
                }else if(item.getTitle().equals(getString(R.string.exit))) {
                    destroyWebView();
                    finish();
                }
        }
        return true;
    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {
        // Back walks the WebView's own history first and leaves the activity only when there is
        // nothing to go back to.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            // Go to previous link while pressing back button.
            webView.goBack();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
	public void onDestroy() {
        destroyWebView();
        super.onDestroy();
	}

    /**
     * The exit item calls this, and finish() then leads to onDestroy calling it again. On that
     * second call webView is already null, so only the container is cleared.
     */
    public void destroyWebView(){
        rootContainer.removeAllViews();
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.freeMemory();
            // Must come after the calls above: it pauses timers process-wide. onCreate() resumes
            // them.
            webView.pauseTimers();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        // Stores the WebView's history so onCreate can restore it through restoreState.
        webView.saveState(outState);
    }
}
