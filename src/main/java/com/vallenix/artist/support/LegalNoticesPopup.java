/*
 * Shows the legal notices web page for the current language in a full-width dialog with no title.
 * onCreate sets the layout and then createDialogView, which configures the WebView and loads the
 * URL. The inner WebViewClient shows the shared progress dialog when a page starts and cancels it
 * when the page finishes, fails or a link is followed; on a load error it also shows the error
 * description and dismisses the dialog. As a DataLoadCallback it can instead render HTML read from
 * a file path, or turn a loading error code into a toast and close. A screen-view stat is sent
 * each time the dialog is attached to a window.
 */
package com.vallenix.artist.support;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.vallenix.artist.managers.DataManager;
import com.vallenix.artist.managers.StatsManager;
import com.vallenix.artist.model.utils.GoogleAnalyticsEvents;
import com.vallenix.artist.utils.Constants;
import com.vallenix.artist.views.MyProgressDialog;
import com.vallenix.artist.views.MyToast;

import fm.elissa.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class LegalNoticesPopup extends Dialog implements DataManager.DataLoadCallback {


    /**
     * Assigned in createDialogView; dataLoaded dereferences it, so it must only be called after
     * onCreate has run.
     */
    WebView legalNoticesWebView;

    public LegalNoticesPopup(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Get rid of the dialog title
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set custom layout
        setContentView(R.layout.legal_notices);

        // Set dialog width to the screen with
        WindowManager.LayoutParams params = getWindow().getAttributes();
        // MATCH_PARENT width is written back through setAttributes, because changing the params
        // object alone does not resize the window.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);
        // Must come after setContentView, since the WebView is looked up in that layout.
        createDialogView();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Any analytics failure is swallowed so it cannot stop the dialog from showing.
        try {
            StatsManager.getInstance().sendGoogleAnalyticsView(GoogleAnalyticsEvents.LegalTermsScreen);
        } catch (Exception e) {
        }
    }

    private void createDialogView() {
        legalNoticesWebView = (WebView) findViewById(R.id.legal_notices_webview);
        WebSettings webSettings = legalNoticesWebView.getSettings();

        webSettings.setTextSize(WebSettings.TextSize.SMALLER);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setDatabaseEnabled(true);
        webSettings.setLoadsImagesAutomatically(true);
        webSettings.setAppCacheMaxSize(1024 * 1024);

        String caheFileName = getContext().getCacheDir().getAbsolutePath() + "legals.html";
        File caheFile = new File(caheFileName);
        Log.e("caheFile.exists", "" + caheFile.exists());
        webSettings.setAppCachePath(caheFileName);
        webSettings.setAllowFileAccess(true);
        webSettings.setAppCacheEnabled(true);

        // A cached copy is used whenever one exists, even if it has expired; the network is used
        // only when there is no cached copy.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

        legalNoticesWebView.requestFocusFromTouch();
        legalNoticesWebView.setWebViewClient(new LegalNoticesWebViewClient());
        legalNoticesWebView.setWebChromeClient(new WebChromeClient());
        // The page path is built from the language code DataManager returns, so each language
        // loads its own page.
        String url = "http://about.example/" + DataManager.getInstance().getLanguage() + "/legal/mobile.html";
        legalNoticesWebView.loadUrl(url);
    }

    @Override
    public void dataLoaded(Object object) {

        // Objects other than a String path skip rendering but still reach the progress cancel
        // below.
        if (object instanceof String) {
            try {
                String htmlText = "";

                String path = (String) object;
                BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
                // readLine strips line terminators, so the lines are joined with no newline
                // between them.
                while (br.ready()) {

                    htmlText = htmlText + br.readLine();

                }


                WebSettings webSettings = legalNoticesWebView.getSettings();
                webSettings.setTextSize(WebSettings.TextSize.SMALLER);
                webSettings.setJavaScriptEnabled(true);
                // With a null base URL, relative links in the file have no base to resolve
                // against.
                legalNoticesWebView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);
            } catch (Exception e) {
            }
        }
        // Runs whether reading succeeded, threw an exception that was swallowed, or was skipped.
        MyProgressDialog.cancelProgressDialog();
    }

    @Override
    public void dataLoadingError(int errorCode) {

        try {
            // Timeout, connection and unknown errors each show their own toast before closing; any
            // other code falls through to the silent cancel and dismiss at the end.
            if (errorCode == Constants.CONNECTION_TIMEOUT_ERROR) {
                MyProgressDialog.cancelProgressDialog();
                MyToast.showToast(getContext(), getContext().getString(R.string.connectionTimeoutError), Toast.LENGTH_SHORT);
                dismiss();
                return;
            }
            if (errorCode == Constants.CONNECTION_ERROR) {
                MyProgressDialog.cancelProgressDialog();
                MyToast.showToast(getContext(), getContext().getString(R.string.connectionError), Toast.LENGTH_SHORT);
                dismiss();
                return;
            }
            if (errorCode == Constants.UNKNOWN_ERROR) {

                MyProgressDialog.cancelProgressDialog();
                MyToast.showToast(getContext(), getContext().getString(R.string.unknownError), Toast.LENGTH_SHORT);
                dismiss();
                return;
            }

        } catch (Exception e) {
            // An exception thrown while showing a toast is only logged, and execution continues to
            // the cancel and dismiss below, so the dialog still closes.
            e.printStackTrace();
        }
        // This path is reached by codes other than the three handled above, and after a caught
        // exception.
        MyProgressDialog.cancelProgressDialog();
        dismiss();
    }


    private class LegalNoticesWebViewClient extends WebViewClient {

        public LegalNoticesWebViewClient() {
            super();
        }

        /**
         * Loading the URL in the same view and returning true keeps link navigation inside the
         * dialog instead of handing it to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView wv, String url) {
            MyProgressDialog.cancelProgressDialog();
            wv.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            MyProgressDialog.cancelProgressDialog();
            // Concatenating with an empty string turns a null description into the text "null"
            // instead of passing null.
            MyToast.showToast(getContext(), description + "", Toast.LENGTH_LONG);
            dismiss();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // An exception thrown while showing the progress dialog is ignored so the page load
            // continues.
            try {
                super.onPageStarted(view, url, favicon);
                MyProgressDialog.showProgressDialog(getContext(), "", getContext().getString(R.string.loading));
            } catch (Exception e) {

            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The progress dialog is shared and static, so cancelling it here closes whatever
            // progress dialog is currently shown.
            MyProgressDialog.cancelProgressDialog();
        }
    }
}
