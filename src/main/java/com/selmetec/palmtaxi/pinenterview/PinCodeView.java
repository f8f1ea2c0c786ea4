/*
 * Custom view that collects a fixed-length numeric PIN from the keyboard and shows it as a row of
 * cells, each a text view over a tinted image. init reads the length and both colors from XML
 * attributes and inflates one cell per position. A tap raises a numeric password soft keyboard
 * whose keys arrive in onKey. Each accepted digit or deletion changes the chars list, then
 * updateTexts repaints every cell from it, and the listener gets the joined PIN when the last cell
 * fills.
 */
package com.selmetec.palmtaxi.pinenterview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class PinCodeView extends LinearLayout implements View.OnKeyListener {

    /**
     * Number of cells and PIN length, 4 unless the maxChars XML attribute sets another value; it
     * is fixed once init has built the cells.
     */
    private int maxChars = 4;
    private int colorEntered = Color.WHITE;
    private int colorEmpty = Color.BLACK;
    private static final String ALLOWED_SYMBOLS = "0123456789";

    private ArrayList<ImageView> imageViews;
    private ArrayList<TextView> textViews;
    /**
     * Digits entered so far, in order; its size is the index of the next free cell and never
     * exceeds maxChars.
     */
    private ArrayList<Character> chars;
    private OnPinEnteredListener onPinEnteredListener;

    public interface OnPinEnteredListener{
        void onPinEntered(String pin);
    }

    public void setOnPinEnteredListener(OnPinEnteredListener onPinEnteredListener) {
        this.onPinEnteredListener = onPinEnteredListener;
    }

    public PinCodeView(Context context) {
        super(context);
        init(context, null);
    }

    public PinCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PinCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PinCodeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs){

        // Each attribute falls back to the current field value, so a layout that sets none keeps 4
        // cells, white and black.
        if(attrs != null) {
            TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.PinCodeView);

            maxChars = arr.getInteger(R.styleable.PinCodeView_maxChars, maxChars);
            colorEntered = arr.getColor(R.styleable.PinCodeView_colorEntered, colorEntered);
            colorEmpty = arr.getColor(R.styleable.PinCodeView_colorEmpty, colorEmpty);
            arr.recycle();
        }

        setOrientation(HORIZONTAL);

        textViews = new ArrayList<>(maxChars);
        imageViews = new ArrayList<>(maxChars);
        chars = new ArrayList<>(maxChars);

        for(int i=0; i< maxChars; i++){
            // Inflating with this as root attaches the cell, so getChildAt(i) is the cell just
            // added, which holds while the view has no other children; each cell layout must
            // contain views with ids text and image.
            inflate(context, R.layout.pincode_textview, this);

            View view = getChildAt(i);

            TextView textView = (TextView) view.findViewById(R.id.text);
            textViews.add(textView);

            ImageView imageView = (ImageView) view.findViewById(R.id.image);
            imageViews.add(imageView);
        }

        updateTexts();

        // Focusable in touch mode so a tap can give the view focus and the key events that onKey
        // handles reach it.
        setFocusable(true);
        setFocusableInTouchMode(true);
        setOnKeyListener(this);
    }

    /**
     * Run after every change to chars: with maxChars 4 and chars holding 5 and 7, cells 0 and 1
     * show those digits in colorEntered and cells 2 and 3 are blank in colorEmpty; SRC_ATOP tints
     * only the opaque pixels of each image.
     */
    private void updateTexts(){

        for(int i=0; i< maxChars; i++){
            // Cells below chars.size() show their digit in colorEntered. The rest are cleared and
            // tinted colorEmpty.
            if(chars.size() > i && chars.size() > 0) {
                textViews.get(i).setText(String.valueOf(chars.get(i)));
                imageViews.get(i).setColorFilter(colorEntered, PorterDuff.Mode.SRC_ATOP);
            } else {
                textViews.get(i).setText("");
                imageViews.get(i).setColorFilter(colorEmpty, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
        // Asks the input method for a numeric password keyboard with a Done action; the
        // BaseInputConnection in non-editor mode passes typed characters on as key events, which
        // reach onKey.
        outAttrs.inputType =
                InputType.TYPE_CLASS_NUMBER |
                        InputType.TYPE_NUMBER_VARIATION_PASSWORD;
        outAttrs.imeOptions = EditorInfo.IME_ACTION_DONE;
        return new BaseInputConnection(PinCodeView.this, false);
    }

    @Override
    public boolean onCheckIsTextEditor() {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        // A press forces the soft keyboard up; returning true consumes the whole gesture so its
        // later events also come here.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(this, InputMethodManager.SHOW_FORCED);
        }

        return true;
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        if(event.getAction() == KeyEvent.ACTION_DOWN){

            // Digits are taken only while a cell is free: with maxChars 4 the fourth digit fills
            // the last cell and the listener receives the joined PIN, such as 1234, once; a fifth
            // digit falls through to return false.
            if(chars.size() < maxChars && keyCode >= KeyEvent.KEYCODE_0 && keyCode <= KeyEvent.KEYCODE_9){

                char pressedSymbol = (char) event.getUnicodeChar();

                if(ALLOWED_SYMBOLS.contains(String.valueOf(pressedSymbol))) {
                    chars.add(pressedSymbol);
                    updateTexts();
                }

                if(chars.size() == maxChars && onPinEnteredListener != null){
                    onPinEnteredListener.onPinEntered(getStringRepresentation(chars));
                }

                return true;

            } else if(keyCode == KeyEvent.KEYCODE_DEL && chars.size() > 0){
                // Backspace drops the last digit and repaints; with no digits it is ignored.
                chars.remove(chars.size() - 1);
                updateTexts();
            }
        }

        return false;
    }

    String getStringRepresentation(ArrayList<Character> list) {
        StringBuilder builder = new StringBuilder(list.size());

        for (Character ch : list)
        {
            builder.append(ch);
        }

        return builder.toString();
    }

    /**
     * Empties the digits and repaints every cell blank, so entry restarts at the first cell and
     * the listener can fire again on the next full PIN.
     */
    public void reset(){
        chars.clear();
        updateTexts();
    }

}
