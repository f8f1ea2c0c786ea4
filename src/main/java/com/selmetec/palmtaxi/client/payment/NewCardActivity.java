/*
 * Collects the card number, expiry date, security code and holder name, formats the number and
 * date as the user types, and adds the card through the server. addCard validates the fields,
 * turns the digits into a cryptogram with the card library and sends it with the holder name. If
 * the server asks for a secure check, the WebView submits a hidden form to the bank page. When
 * that page returns to the server's own address, ResponseJavaScriptInterface reads its body. A
 * direct success or a successful page result ends in done, which stores a masked number and
 * returns RESULT_OK. The back arrow returns RESULT_CANCELED.
 */
package com.selmetec.palmtaxi.client.payment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.selmetec.palmtaxi.client.R;
import com.selmetec.palmtaxi.client.activities.BaseActivity;
import com.selmetec.palmtaxi.sdk.NewCardResponse;
import com.selmetec.palmtaxi.sdk.PalmTaxi;
import com.selmetec.palmtaxi.sdk.PalmTaxiResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;
import java.util.Map;

import ru.quasavia.sdk.CardFactory;
import ru.quasavia.sdk.ICard;

public class NewCardActivity extends BaseActivity {

    private static final String JS_INTERFACE = "JSRESPONSE";
    /**
     * The modulo constants apply to the formatted text, where each group takes its digits plus one
     * divider. Positions 4, 9 and 14 of a card number and position 2 of a date must hold the
     * divider.
     */
    private static final int CARD_DATE_DIVIDER_MODULO = 3;//digits in group plus one
    private static final int CARD_NUMBER_DIVIDER_MODULO = 5;//digits in group plus one
    private static final int CARD_DATE_TOTAL_SYMBOLS = 5;//size of pattern ##/##
    private static final int CARD_NUMBER_TOTAL_SYMBOLS = 19; //size of pattern 16 digits + 3 '-'
    private static final int CARD_DATE_TOTAL_DIGITS = 4;
    private static final int CARD_NUMBER_TOTAL_DIGITS = 16;
    /**
     * The divider position constants apply to the bare digits instead: a divider follows every
     * second date digit and every fourth card digit.
     */
    private static final int CARD_DATE_DIVIDER_POSITION = 2;
    private static final int CARD_NUMBER_DIVIDER_POSITION = 4;
    private static final char CARD_DATE_DIVIDER = '/';
    private static final char CARD_NUMBER_DIVIDER = '-';


    @Bind(R.id.toolbar)
    Toolbar toolbar;

    @Bind(R.id.cardholderEditText)
    EditText cardholderEditText;

    @Bind(R.id.cvcEditText)
    EditText cvcEditText;

    @Bind(R.id.expireEditText)
    EditText expireEditText;

    @Bind(R.id.cardNumberEditText)
    EditText cardNumberEditText;

    @Bind(R.id.webView)
    WebView webView;

    /**
     * True while a formatter rewrites its field. The rewrite fires afterTextChanged again, and
     * this flag makes that nested call return at once.
     */
    private boolean isLocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_card);
        ButterKnife.bind(this);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });

        // JavaScript and the named interface must be in place before a secure page loads, because
        // onPageFinished calls window.JSRESPONSE.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new ResponseJavaScriptInterface(), JS_INTERFACE);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigation, including the bank's redirects, inside
                // this WebView.
                return false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Acts only on pages at the server's own address. It hides the keyboard and the
                // WebView and shows progress until parseResponse finishes.
                if (url.startsWith(PalmTaxi.serverUrl())) {
                    hideSoftKeyboard();
                    showProgressDialog();
                    webView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Passes the page body's HTML to the JavaScript interface.
                if (url.startsWith(PalmTaxi.serverUrl()))
                    view.loadUrl("javascript:window."+ JS_INTERFACE +".parseResponse(document.getElementsByTagName('body')[0].innerHTML);");
            }
        });
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * validate required 19 formatted characters in the number field, which means 16 digits.
     * Example: 4111-1111-1111-1234 gives 4111 **** 1234.
     */
    private void done() {
        String cardNumberString = getDigitString(cardNumberEditText.getText());
        String cardInfo = cardNumberString.substring(0, 4) + " **** " + cardNumberString.substring(CARD_NUMBER_TOTAL_DIGITS - 4);

        palmTaxi.setCardInfo(cardInfo);

        setResult(RESULT_OK);
        finish();
    }

    @OnClick(R.id.buttonGo)
    public void addCard() {
        // Nothing is sent unless validate passes. validate also recolours the fields it checks.
        if (validate()) {
            String cardNumberStr = getDigitString(cardNumberEditText.getText());
            String expireStr = getDigitString(expireEditText.getText());
            String cvcStr = getDigitString(cvcEditText.getText());

            // Only digits go to the card library. The server receives the cryptogram and the
            // holder name, not the raw number.
            ICard card = CardFactory.create(cardNumberStr, expireStr, cvcStr);
            //Заменить на ключ Вашего сайта
            final String publicId = "YOUR_PUBLIC_ID";
            final String crypto = card.cardCryptogram(publicId);
            final String cardholder = cardholderEditText.getText().toString();
            showProgressDialog();
            new AsyncTask<Void, Void, PalmTaxiResponse<NewCardResponse>>() {
                @Override
                protected PalmTaxiResponse<NewCardResponse> doInBackground(Void... params) {
                    PalmTaxiResponse<NewCardResponse> response = null;
                    try {
                        response = palmTaxi.addCard(crypto, cardholder);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return response;
                }

                @Override
                protected void onPostExecute(PalmTaxiResponse<NewCardResponse> palmTaxiResponse) {
                    super.onPostExecute(palmTaxiResponse);
                    if (palmTaxiResponse != null) {
                        if (palmTaxiResponse.isSuccess()) {
                            NewCardResponse response = palmTaxiResponse.getData();
                            // A secure answer opens the bank page with its request data. TermUrl
                            // is made absolute against the server, so the return page matches the
                            // check in onPageStarted. Any other successful answer finishes at
                            // once.
                            if (response != null && response.secure) {
                                webView.setVisibility(View.VISIBLE);
                                Map<String, String> postData = new HashMap<>();
                                postData.put("PaReq", response.message.PaReq);
                                postData.put("MD", response.message.MD);
                                postData.put("TermUrl", PalmTaxi.serverUrl() + response.message.TermUrl);
                                loadWebViewWithPostRequest(webView, response.message.AcsUrl, postData);
                            } else {
                                done();
                            }
                        } else {
                            showSnackbar(toolbar, palmTaxiResponse.getDetail(getResources()));
                        }
                    } else {
                        showSnackbar(toolbar, R.string.palmtaxi_error_runtime);
                    }
                    // Hides the dialog even when the secure flow follows; onPageStarted shows it
                    // again on the return page.
                    hideProgressDialog();
                }
            }.execute();
        }
    }

    /**
     * Builds a page whose form submits itself on load, which turns the map into a POST to the
     * given URL inside the WebView.
     */
    private void loadWebViewWithPostRequest(WebView webView, String url, Map<String, String> params) {
        StringBuilder postData = new StringBuilder();
        postData.append("<html><head></head>");
        postData.append("<body onload='form1.submit()'>");
        postData.append(String.format("<form id='form1' action='%s' method='%s'>", htmlAttribute(url), "post"));
        for (String key : params.keySet())
            postData.append(String.format("<input name='%s' type='hidden' value='%s' />", htmlAttribute(key), htmlAttribute(params.get(key))));
        postData.append("</form></body></html>");
        webView.loadData(postData.toString(), "text/html", "UTF-8");
    }

    /**
     * Escapes the value for the single-quoted attributes above. A null becomes an empty value
     * instead of the text null.
     */
    private static String htmlAttribute(String value) {
        return value == null ? "" : TextUtils.htmlEncode(value);
    }

    @OnTextChanged(value = R.id.cardNumberEditText, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    protected void onCardNumberTextChanged(Editable text) {
        // Leaves the text alone when it already fits the pattern. Example: typing a fifth digit
        // turns 1234 into 12345, which fails at position 4, and the rewrite yields 1234-5.
        if (isLocked || isInputCorrect(text, CARD_NUMBER_TOTAL_SYMBOLS, CARD_NUMBER_DIVIDER_MODULO, CARD_NUMBER_DIVIDER)) return;
        isLocked = true;
        text.replace(0, text.length(), concatString(getDigitArray(text, CARD_NUMBER_TOTAL_DIGITS), CARD_NUMBER_DIVIDER_POSITION, CARD_NUMBER_DIVIDER));
        isLocked = false;
    }

    @OnTextChanged(value = R.id.expireEditText, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    protected void onCardDateTextChanged(Editable text) {
        // Follows the same steps with the date pattern. Example: 123 fails because position 2 is
        // not '/', and it becomes 12/3.
        if (isLocked || isInputCorrect(text, CARD_DATE_TOTAL_SYMBOLS, CARD_DATE_DIVIDER_MODULO, CARD_DATE_DIVIDER)) return;
        isLocked = true;
        text.replace(0, text.length(), concatString(getDigitArray(text, CARD_DATE_TOTAL_DIGITS), CARD_DATE_DIVIDER_POSITION, CARD_DATE_DIVIDER));
        isLocked = false;
    }

    /**
     * Checks the length against the pattern size, then each character: a position i where i+1 is
     * divisible by dividerPosition must hold the divider, and every other position a digit. An
     * empty text passes.
     */
    private boolean isInputCorrect(Editable s, int size, int dividerPosition, char divider) {
        boolean isCorrect = s.length() <= size;
        for (int i = 0; i < s.length(); i++) {
            if (i > 0 && (i + 1) % dividerPosition == 0) {
                isCorrect &= divider == s.charAt(i);
            } else {
                isCorrect &= Character.isDigit(s.charAt(i));
            }
        }
        return isCorrect;
    }

    /**
     * Unfilled slots hold the zero char and are skipped. A divider follows each full group but
     * never the last slot, so digits 1225 give 12/25 with no trailing slash, and 16 digits give 19
     * characters.
     */
    private String concatString(char[] digits, int dividerPosition, char divider) {
        final StringBuilder formatted = new StringBuilder();

        for (int i = 0; i < digits.length; i++) {
            if (digits[i] != 0) {
                formatted.append(digits[i]);
                if ((i > 0) && (i < (digits.length - 1)) && (((i + 1) % dividerPosition) == 0)) {
                    formatted.append(divider);
                }
            }
        }

        return formatted.toString();
    }

    /**
     * Takes the digits in order and drops everything else, keeping at most size of them. Extra
     * digits are cut off, which caps the field's length.
     */
    private char[] getDigitArray(final Editable s, final int size) {
        char[] digits = new char[size];
        int index = 0;
        for (int i = 0; i < s.length() && index < size; i++) {
            char current = s.charAt(i);
            if (Character.isDigit(current)) {
                digits[index] = current;
                index++;
            }
        }
        return digits;
    }

    /**
     * Unlike getDigitArray, this keeps every digit with no limit.
     */
    private String getDigitString(final Editable s) {
        final StringBuilder formatted = new StringBuilder();
        char current;

        for (int i = 0; i < s.length(); i++) {
            current = s.charAt(i);
            if (Character.isDigit(current)) {
                formatted.append(current);
            }
        }
        return formatted.toString();
    }

    /**
     * Checks the fields in order and stops at the first failure, so later fields keep their
     * previous colour.
     */
    private boolean validate() {
        return  validateEditText(cardNumberEditText, CARD_NUMBER_TOTAL_SYMBOLS, true, true) &&
                validateEditText(expireEditText, CARD_DATE_TOTAL_SYMBOLS, false, true) &&
                validateEditText(cvcEditText, 3, false, true) &&
                validateEditText(cardholderEditText, 10, false, false);
    }

    /**
     * With isAccurate the text must have exactly valueLength characters; without it, at least that
     * many. validateCard adds the card library's number check on the digits. Failing fields turn
     * red, and passing ones return to the normal text colour.
     */
    private boolean validateEditText(EditText edit, int valueLength, boolean validateCard, boolean isAccurate) {
        boolean isValid = true;
        final Editable text = edit.getText();

        if (isAccurate) {
            if (text.length() != valueLength) isValid = false;
        } else {
            if (text.length() < valueLength) isValid = false;
        }

        if (validateCard) {
            ICard card = CardFactory.create(getDigitString(text));
            isValid &= card.isValidNumber();
        }

        edit.setTextColor(isValid ? Color.parseColor("#4a4a4a") : Color.RED);
        return isValid;
    }

    /**
     * Receives the result page from JavaScript. Such calls arrive off the main thread, which is
     * why the outcome is posted with runOnUiThread.
     */
    class ResponseJavaScriptInterface {
        @JavascriptInterface
        public void parseResponse(String body) {
            // The defaults describe a failure, and any exception while parsing leaves them in
            // place.
            boolean success = false;
            String detail = "Ошибка обработки";
            try {
                String json = extractJSON(body);
                // Only fields marked with Expose are read from the JSON.
                Gson gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
                PalmTaxiResponse response = gson.fromJson(json, PalmTaxiResponse.class);
                success = response.isSuccess();
                detail = response.getDetail(getResources());
            } catch (Exception e) {
                Log.e("TAG", e.getLocalizedMessage());
            }
            final boolean finalSuccess = success;
            final String finalDetail = detail;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideProgressDialog();
                    if (finalSuccess) {
                        done();
                    } else {
                        showSnackbar(toolbar, finalDetail);
                    }
                }
            });
        }

        /**
         * Takes the text from the first opening brace to the last closing one, which drops the
         * HTML around the JSON. Without braces it returns an empty string, which gives no usable
         * response, so parseResponse keeps its failure defaults.
         */
        private String extractJSON(String body) {
            String json = "";
            int indexStart = body.indexOf('{');
            int indexEnd = body.lastIndexOf('}');
            if (indexStart < 0 || indexEnd <= 0) return json;
            return body.substring(indexStart, indexEnd + 1);
        }
    }

}
