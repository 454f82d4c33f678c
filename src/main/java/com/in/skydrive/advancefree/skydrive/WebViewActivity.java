/*
 * Shows one of two static pages in a WebView: a credits page built as HTML in code, or a bundled
 * third-party notice from the app's assets. The intent extras choose the page, and the toolbar
 * subtitle names it. The four style helpers return HTML attribute strings that onCreate splices
 * into each credit entry.
 */
package com.in.skydrive.advancefree.skydrive;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.webkit.WebView;

import com.google.android.gms.analytics.h;
import com.google.android.gms.analytics.l;
import com.in.skydrive.advancefree.LiveSdkSampleApplication;
import com.in.skydrive.advancefree.R;

public class WebViewActivity extends AppCompatActivity {
	WebView webView; 

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);

		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		webView = (WebView) findViewById(R.id.mywebview);

        Bundle extras = getIntent().getExtras();

        // Google Analytics.
        l mTracker = ((LiveSdkSampleApplication)getApplication())
                .getTracker(LiveSdkSampleApplication.TrackerId.APP_TRACKER);

		// With any extras present, only a true ForCredits loads a page. getBoolean returns false
		// for a missing key, which leaves the view blank and records no analytics. Without extras,
		// the bundled notice is shown.
		if(extras !=null){
            boolean Credit = extras.getBoolean("ForCredits");

            if(Credit) {
                toolbar.setSubtitle(getResources().getString(R.string.sp_thanks));
                // Builds the page by hand: a header and two paragraphs from string resources, then
                // a translations section and a beta-testing section. Each entry is a box with a
                // picture, a name and a role.
                StringBuilder string=new StringBuilder();
                string.append("<html>");
                string.append("<body bgcolor=\"#e5e5e5\" style=\"margin:0; padding:0\">");
                string.append("<center style=\"background-color:#ffffff ; padding:10px; font-size:20px;\">").append(getResources().getString(R.string.sp_thanks)).append("</center>");
                string.append("<div style=\"background-color:#f5f5f5; padding:10px\">");
                string.append("<p style=\"color:#666666;\">").append(getResources().getString(R.string.sp_l1)).append("</p>");
                string.append("<p style=\"color:#666666;\">").append(getResources().getString(R.string.sp_l2)).append("</p>");
                string.append("</div>");

                string.append("<div  style=\"margin-left:10px; margin-top:10px; border-bottom:#CCC solid 1px;\">");
                string.append("<b>").append(getResources().getString(R.string.sp_h_translations)).append("</b>");
                string.append("</div>");

                // Each entry is built the same way: a boxStyle div holding an image with
                // imageStyle, a nameStyle div, a line break and a detailStyle div. The boxes float
                // left, so several sit side by side when the width allows.
                string.append("<div ").append(boxStyle()).append(">");
                string.append("<img src=\"http://images.example/SkyDriveData/alex_becker.jpg\"").append(imageStyle()).append(" />");
                string.append("<div ").append(nameStyle()).append(">");
                string.append("Alex Becker");
                string.append("</div>");
                string.append("<br/> ");
                string.append("<div ").append(detailStyle()).append(">");
                string.append("German");
                string.append("</div>");
                string.append("</div>");

                string.append("<div ").append(boxStyle()).append(">");
                string.append("<img src=\"http://images.example/SkyDriveData/kai_chen.jpg\"").append(imageStyle()).append(" />");
                string.append("<div ").append(nameStyle()).append(">");
                string.append("Kai Chen");
                string.append("</div>");
                string.append("<br/> ");
                string.append("<div ").append(detailStyle()).append(">");
                string.append("Trad. Chinese");
                string.append("</div>");
                string.append("</div>");
                string.append("<br/>");
                string.append("<br/>");
                string.append("<div  style=\"margin-left:10px; margin-top:20px; border-bottom:#CCC solid 1px;\">");
                string.append("<b>").append(getResources().getString(R.string.sp_h_beta_testing)).append("</b>");
                string.append("</div>");

                string.append("<div ").append(boxStyle()).append(">");
                string.append("<img src=\"http://images.example/SkyDriveData/noor.jpg\"").append(imageStyle()).append(" />");
                string.append("<div ").append(nameStyle()).append(">");
                string.append("Noor");
                string.append("</div>");
                string.append("<br/> ");
                string.append("<div ").append(detailStyle()).append(">");
                string.append("Beta test");
                string.append("</div>");
                string.append("</div>");

                string.append("</body>");
                string.append("</html>");
                // The page is handed over as a string in UTF-8, not as a data URL, where the
                // colours' "#" would end it. The WebView fetches the remote images itself.
                webView.loadDataWithBaseURL(null, string.toString(), "text/html", "UTF-8", null);

                // Google Analytics.
                mTracker.b(this.getClass().getSimpleName()+" For Credits");
                mTracker.a(new h.a().a());
            }
        }else {
			webView.loadUrl("file:///android_asset/www/third_party.html");
			toolbar.setSubtitle(getResources().getString(R.string.third_party_notice));

            // Google Analytics.
            mTracker.b(this.getClass().getSimpleName() + " For Third party notice");
            mTracker.a(new h.a().a());
		} 
		getSupportActionBar().setDisplayShowTitleEnabled (true);
		getSupportActionBar().setDisplayHomeAsUpEnabled (true);
	}

    /**
     * A 150px by 35px white box with a grey border, floated left with 10px margins. Its height
     * matches the 35px image, so the picture and its text share one row.
     */
    public String boxStyle(){
        return "style=\"margin-left:10px; margin-right:10px; margin-top:10px; background-color:#FFF; display:block; float:left;  width:150px; height:35px; border:solid 1px #CCC;\"";
    }

    /**
     * Returns a width attribute followed by a style attribute, meant to be appended inside the img
     * tag after src.
     */
    public String imageStyle(){
        return  "width=\"35px\" style=\"display:inline; float:left;\"";
    }

    /**
     * Bold 13px name, shifted 6px right of the image and 2px down.
     */
    public String nameStyle(){
        return  "style=\"display:inline; position: relative; top:2px; left:6px; font-family:Arial, Helvetica, sans-serif; color:#404040; font-weight: bold; font-size:13px;\"";
    }

    /**
     * 14px role text, sharing the name's 6px left shift but without its downward offset.
     */
    public String detailStyle(){
        return "style=\"display:inline; position: relative; top:0px; left:6px; color:#404040;  font-size:14px;\"";
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up navigation finishes the activity; the item is then still passed on to the superclass.
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

}
