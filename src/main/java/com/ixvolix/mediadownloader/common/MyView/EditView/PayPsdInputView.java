/*
 * A numeric password field that hides the normal text. It caps input at four digits, draws a line
 * per slot and a dot per typed digit, and watches every text change. Each time the text reaches
 * four characters it checks the optional compare password and calls exactly one listener method;
 * with no listener set, nothing is reported. The listener and compare password are plain fields
 * that the caller sets before input completes.
 */
package com.ixvolix.mediadownloader.common.MyView.EditView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.EditText;

/**
 * A 4-digit password field. Each digit has its own bottom line, and typed digits show as dots.
 * When the fourth digit is typed it reports to its ComparePasswordListener: onPasswordEntered when
 * no compare password is set, onPasswordConfirmed when the input equals the compare password, and
 * onPasswordCompared otherwise.
 */
public class PayPsdInputView extends EditText {

    /** Number of digits in a password. */
    private static final int DIGITS = 4;

    /**
     * Receives the finished input.
     */
    public interface ComparePasswordListener {
        /** The input differs from the compare password; tempPsw is the compare password, psw the input. */
        void onPasswordCompared(String tempPsw, String psw);

        /** All digits are typed and no compare password is set. */
        void onPasswordEntered(String psw);

        /** The input equals the compare password. */
        void onPasswordConfirmed(String psw);
    }

    /**
     * Slot lines, 2 dp wide and white until setBottomLinePaint changes them.
     */
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Its colour is copied from the current text colour on each draw, so changing the text colour
     * also recolours the dots.
     */
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ComparePasswordListener listener;
    /**
     * While null, a complete input is reported as entered rather than compared.
     */
    private String comparePassword;

    public PayPsdInputView(Context context) {
        this(context, null);
    }

    public PayPsdInputView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        // LengthFilter stops the text at four characters, so a length of exactly DIGITS is the
        // only complete state the watcher ever sees.
        setFilters(new InputFilter[]{new InputFilter.LengthFilter(DIGITS)});
        // Cursor and background are hidden because onDraw never calls super: the real text is
        // never drawn, only the slots and dots.
        setCursorVisible(false);
        setBackground(null);
        linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f,
                getResources().getDisplayMetrics()));
        linePaint.setColor(0xFFFFFFFF);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires on any change that leaves exactly four characters, including a setText of
                // four digits from code. Shorter text, such as after clearInput, reports nothing.
                if (s.length() == DIGITS) {
                    onInputComplete(s.toString());
                }
            }
        });
    }

    /**
     * Sets the listener told when all the digits are typed.
     */
    public void setComparePasswordListener(ComparePasswordListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the password that the next complete input is compared with.
     */
    public void setComparePassword(String password) {
        this.comparePassword = password;
    }

    /**
     * Empties the field without calling the listener.
     */
    public void clearInput() {
        setText("");
    }

    /**
     * Sets the colour of the digits' bottom lines, for example red to show an error.
     */
    public void setBottomLinePaint(int color) {
        linePaint.setColor(color);
        invalidate();
    }

    private void onInputComplete(String psw) {
        if (listener == null) {
            return;
        }
        if (comparePassword == null) {
            listener.onPasswordEntered(psw);
        } else if (comparePassword.equals(psw)) {
            listener.onPasswordConfirmed(psw);
        } else {
            // The compare password is passed first and the typed input second.
            listener.onPasswordCompared(comparePassword, psw);
        }
    }

    /**
     * Draws a bottom line per digit and a dot over each typed one, instead of the text.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Scroll offsets are added because an EditText's canvas is translated by its scroll.
        float left = getScrollX() + getPaddingLeft();
        // The content width is split into four equal cells, leaving 15% of each cell empty at both
        // ends of its line. A 400 px content area gives 100 px cells with 70 px lines.
        float cell = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) DIGITS;
        float gap = cell * 0.15f;
        // The line sits one stroke width above the bottom padding.
        float lineY = getScrollY() + getHeight() - getPaddingBottom() - linePaint.getStrokeWidth();
        // Dots are centred between the top padding and the line.
        float dotY = (getScrollY() + getPaddingTop() + lineY) / 2f;
        // The radius is 12% of a cell or a third of the height above the line, whichever is
        // smaller, so dots still fit in short fields.
        float radius = Math.min(cell * 0.12f, (lineY - getScrollY() - getPaddingTop()) / 3f);
        dotPaint.setColor(getCurrentTextColor());
        int typed = length();
        for (int i = 0; i < DIGITS; i++) {
            float start = left + i * cell + gap;
            float end = left + (i + 1) * cell - gap;
            canvas.drawLine(start, lineY, end, lineY, linePaint);
            // Only the first length() slots get a dot; a radius of zero or less on a tiny view
            // skips them all.
            if (i < typed && radius > 0) {
                canvas.drawCircle((start + end) / 2f, dotY, radius, dotPaint);
            }
        }
    }
}
