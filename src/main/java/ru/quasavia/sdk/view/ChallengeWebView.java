/*
 * Drives one 3-D Secure challenge in a WebView. loadChallenge resets the per-challenge flags,
 * POSTs the form to the ACS and tells the callback the view is ready. HTML later handed to
 * handleHtml is searched with regular expressions for the PaRes and MD inputs, and the outcome is
 * reported once through the callback. The JavaScript interface and both clients are given this
 * view, so they share its returnUrl, callback and flags.
 */
package ru.quasavia.sdk.view;

import android.content.Context;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Hosts the ACS page of 3-D Secure: posts PaReq, MD and TermUrl to it, and reads PaRes and MD from
 * the page that the ACS sends back towards the return URL.
 */
class ChallengeWebView extends WebView {
    /**
     * Name under which addJavascriptInterface exposes the interface object to the page's scripts.
     */
    static final String JS_INTERFACE_NAME = "ChallengeHtml";
    /**
     * Return URL used when the caller gives none. It never loads: the client stops there.
     */
    static final String DEFAULT_RETURN_URL = "https://3ds-return.invalid/term";

    /**
     * Matches one whole input tag, in any letter case, up to its first '>'.
     */
    private static final Pattern INPUT = Pattern.compile("<input\\b[^>]*>", Pattern.CASE_INSENSITIVE);
    /**
     * Group 1 is the attribute name; the value is in group 2 if double-quoted, group 3 if
     * single-quoted, or group 4 if bare.
     */
    private static final Pattern ATTRIBUTE = Pattern.compile("([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");

    ChallengeCallback callback;
    String returnUrl = DEFAULT_RETURN_URL;
    boolean htmlRequested;
    boolean pageHandled;
    /**
     * Set by the first handleHtml call so later calls return at once; cleared again by
     * loadChallenge.
     */
    private boolean resultSent;

    ChallengeWebView(Context context) {
        super(context);
        // JavaScript must be on for the page to reach the interface object registered next.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new ChallengeJsInterface(this), JS_INTERFACE_NAME);
        setWebViewClient(new ChallengeWebViewClient(this));
        setWebChromeClient(new ChallengeWebChromeClient(this));
    }

    void setCallback(ChallengeCallback callback) {
        this.callback = callback;
    }

    void loadChallenge(String acsUrl, String transactionId, String paReq) {
        loadChallenge(acsUrl, transactionId, paReq, DEFAULT_RETURN_URL);
    }

    void loadChallenge(String acsUrl, String transactionId, String paReq, String returnUrl) {
        this.returnUrl = returnUrl;
        // Each new challenge starts with all three flags false, so one view can be reused and can
        // report again.
        htmlRequested = pageHandled = resultSent = false;
        try {
            // The body is PaReq, MD (the transaction id) and TermUrl, each URL-encoded as UTF-8.
            // The callback must already be set, since it is called right after the post.
            postUrl(acsUrl, ("PaReq=" + URLEncoder.encode(paReq, "UTF-8") + "&MD=" + URLEncoder.encode(transactionId, "UTF-8")
                    + "&TermUrl=" + URLEncoder.encode(returnUrl, "UTF-8")).getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch cannot run; the AssertionError only
            // satisfies the checked exception.
            throw new AssertionError(e);
        }
        callback.onWebViewReady(this);
    }

    /**
     * Runs on the JavaBridge thread, so it touches no WebView API. Only the first call reports.
     */
    void handleHtml(ChallengeWebView view, String html) {
        if (resultSent) {
            return;
        }
        resultSent = true;
        String paRes = null;
        String md = null;
        Matcher input = INPUT.matcher(html == null ? "" : html);
        while (input.find()) {
            String name = null;
            String value = null;
            Matcher attribute = ATTRIBUTE.matcher(input.group());
            while (attribute.find()) {
                // Whichever quoting form matched supplies the text. For example, name='PaRes'
                // gives group 3 "PaRes", and value="a&amp;b" gives group 2 "a&amp;b".
                String text = attribute.group(2) != null ? attribute.group(2) : attribute.group(3) != null ? attribute.group(3) : attribute.group(4);
                if (attribute.group(1).equalsIgnoreCase("name")) {
                    name = text;
                } else if (attribute.group(1).equalsIgnoreCase("value")) {
                    value = unescape(text);
                }
            }
            // Names match in any letter case; if several inputs carry the same name, the last one
            // wins.
            if ("PaRes".equalsIgnoreCase(name)) {
                paRes = value;
            } else if ("MD".equalsIgnoreCase(name)) {
                md = value;
            }
        }
        // Both fields are needed. A page with only PaRes, or a null html, reports ERROR_UNKNOWN
        // together with the return URL.
        if (paRes != null && md != null) {
            callback.onSuccess(paRes, md);
        } else {
            callback.onError(WebViewClient.ERROR_UNKNOWN, "PaRes or MD not found", returnUrl);
        }
    }

    /**
     * &amp; is decoded last so that text is never decoded twice: &amp;lt; becomes &lt;, not <.
     */
    private static String unescape(String text) {
        return text.replace("&quot;", "\"").replace("&#39;", "'").replace("&apos;", "'").replace("&lt;", "<")
                .replace("&gt;", ">").replace("&nbsp;", "\u00a0").replace("&amp;", "&");
    }
}
