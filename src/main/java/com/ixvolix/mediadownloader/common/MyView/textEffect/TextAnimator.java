/*
 * Builds a wave by wrapping each chosen character in its own span that shifts its baseline, sets
 * the spanned copy as the TextView's text, and drives every span from one ValueAnimator. Each
 * frame moves each character along a sine curve that lags by its place in the range, so the rise
 * travels from the first character to the last once per duration. Each span holds the animator, so
 * reset can find and cancel a running wave through the text alone. The animator stops itself when
 * the spans leave the text or the view is detached.
 */
package com.ixvolix.mediadownloader.common.MyView.textEffect;

import android.animation.ValueAnimator;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.CharacterStyle;
import android.text.style.UpdateAppearance;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

/**
 * Makes the characters of a TextView bob up and down one after another, like a wave running
 * through the text.
 */
public class TextAnimator {

    private TextAnimator() {
    }

    /**
     * Starts describing a wave for the given TextView; call start() on the result to run it.
     */
    public static TextAnimationBuilder with(TextView textView) {
        return new TextAnimationBuilder(textView);
    }

    /**
     * The settings of one wave: which characters move, how long one pass takes, how long to wait
     * before it starts, how high the characters rise (as a share of the text size) and whether it
     * loops.
     */
    public static class TextAnimationBuilder {

        /**
         * Defaults: the whole text, a one-second pass, no delay, a rise of 10% of the text size
         * and a single run.
         */
        private final TextView textView;
        private int start;
        private int end;
        private long duration = 1000;
        private long delay;
        private float intensity = 0.1f;
        private boolean repeat;

        TextAnimationBuilder(TextView textView) {
            this.textView = textView;
            // This is the text length when the builder is made; start() clamps it to the length it
            // finds at that point.
            this.end = textView.length();
        }

        /**
         * Stops any wave running on the TextView and puts its characters back in place.
         */
        public TextAnimationBuilder reset() {
            CharSequence text = textView.getText();
            if (text instanceof Spanned) {
                // Looking up WaveSpans reaches the animator of a wave started by any earlier
                // builder, since every span holds it.
                WaveSpan[] spans = ((Spanned) text).getSpans(0, text.length(), WaveSpan.class);
                for (WaveSpan span : spans) {
                    // All spans of one wave share one animator, so it is cancelled once per
                    // character; cancelling an animator that has already ended does nothing.
                    span.animator.cancel();
                    if (text instanceof Spannable) {
                        ((Spannable) text).removeSpan(span);
                    }
                }
            }
            // Redraws so the removed spans' shifts no longer show.
            textView.invalidate();
            return this;
        }

        /**
         * Sets the characters that move, from start (inclusive) to end (exclusive).
         */
        public TextAnimationBuilder setRange(int start, int end) {
            this.start = start;
            this.end = end;
            return this;
        }

        /**
         * Sets how long one pass of the wave through the text takes, in milliseconds.
         */
        public TextAnimationBuilder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Sets how long to wait before the wave starts, in milliseconds.
         */
        public TextAnimationBuilder setDelay(long delay) {
            this.delay = delay;
            return this;
        }

        /**
         * Sets how high a character rises, as a share of the text size.
         */
        public TextAnimationBuilder setIntensity(float intensity) {
            this.intensity = intensity;
            return this;
        }

        /**
         * Sets whether the wave runs again and again instead of once.
         */
        public TextAnimationBuilder setRepeat(boolean repeat) {
            this.repeat = repeat;
            return this;
        }

        /**
         * Replaces any wave on the TextView with this one and runs it. The wave stops by itself
         * when the text is replaced or the view leaves the window.
         */
        public void start() {
            // Calling reset first keeps two waves from adding their shifts to the same characters.
            reset();
            CharSequence text = textView.getText();
            // The range is clamped into the text. With length 5 and setRange(3, 10), characters 3
            // and 4 move. An end at or before the start moves nothing.
            int from = Math.max(0, Math.min(start, text.length()));
            int to = Math.max(from, Math.min(end, text.length()));
            if (from == to) {
                return;
            }
            final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
            final WaveSpan[] spans = new WaveSpan[to - from];
            // The text is copied and set with BufferType.SPANNABLE, so getText later returns a
            // Spannable from which reset can remove spans.
            SpannableString spannable = new SpannableString(text);
            for (int i = 0; i < spans.length; i++) {
                spans[i] = new WaveSpan(animator);
                // EXCLUSIVE_EXCLUSIVE keeps each span on exactly its one character.
                spannable.setSpan(spans[i], from + i, from + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            textView.setText(spannable, TextView.BufferType.SPANNABLE);

            // In pixels: intensity 0.1 on 40 px text gives a rise of 4 px.
            final float amplitude = intensity * textView.getTextSize();
            // Duration is kept at least 1 ms, since a negative value would make setDuration throw,
            // and the delay at least 0.
            animator.setDuration(Math.max(1, duration));
            animator.setStartDelay(Math.max(0, delay));
            // Linear timing makes the wave move at a steady speed.
            animator.setInterpolator(new LinearInterpolator());
            animator.setRepeatCount(repeat ? ValueAnimator.INFINITE : 0);
            animator.addUpdateListener(animation -> {
                CharSequence current = textView.getText();
                // The wave stops when the text no longer holds the first span, for example after a
                // setText; getSpanStart returns -1 for a span that is not in the text.
                if (!(current instanceof Spanned) || ((Spanned) current).getSpanStart(spans[0]) < 0) {
                    animation.cancel();
                    return;
                }
                float fraction = animation.getAnimatedFraction();
                // On the final frame of a single run every shift is set to 0, so the text comes to
                // rest in place; a repeating wave never takes this branch.
                boolean last = !repeat && fraction >= 1f;
                for (int i = 0; i < spans.length; i++) {
                    // Each character lags by its share of the range. With 4 characters at fraction
                    // 0.25, the first is at a quarter turn, a full rise, and the second is at
                    // phase 0, in place.
                    double phase = 2 * Math.PI * (fraction - (double) i / spans.length);
                    // Rounded to whole pixels because baselineShift is an int. A negative shift
                    // raises the character.
                    spans[i].shift = last ? 0 : (int) Math.round(-amplitude * Math.sin(phase));
                }
                textView.invalidate();
            });
            // Leaving the window cancels the animator, then removes this listener from the view.
            textView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                    animator.cancel();
                    v.removeOnAttachStateChangeListener(this);
                }
            });
            animator.start();
        }
    }

    /** Moves one character up or down by shift pixels when it is drawn. */
    private static class WaveSpan extends CharacterStyle implements UpdateAppearance {

        /**
         * The wave's shared animator, kept so reset can cancel it through the text.
         */
        private final ValueAnimator animator;
        private int shift;

        WaveSpan(ValueAnimator animator) {
            this.animator = animator;
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            // Adds rather than sets, so shifts from other spans on the same character still count.
            paint.baselineShift += shift;
        }
    }
}
