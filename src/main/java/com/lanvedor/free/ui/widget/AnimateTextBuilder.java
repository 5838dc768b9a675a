/*
 * Animates a number from one value to another over a set duration and hands every frame to a
 * caller-supplied listener. The nested Builder collects the values, duration and listener, and
 * build() copies them into an AnimateTextBuilder. Each call to start() then creates and runs a new
 * ValueAnimator. Fields that are never set stay 0, so without setDuration the run has zero length.
 */
package com.lanvedor.free.ui.widget;

import android.animation.ValueAnimator;
import android.widget.TextView;

public class AnimateTextBuilder {
    private long fromVaule;
    private long toValue;
    private long duration;
    private TextView mTextView;
    private AnimatorUpdateListener animatorUpdateListener;

    private AnimateTextBuilder(Builder builder) {
        mTextView = builder.mTextView;
        fromVaule = builder.fromVaule;
        toValue = builder.toValue;
        duration = builder.duration;
        animatorUpdateListener = builder.animatorUpdateListener;
    }

    public void start() {
        // The long values become floats, so values above 16,777,216 lose precision, e.g.
        // 16,777,217 animates as 16,777,216. Listeners read the current value as a Float from
        // getAnimatedValue().
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(fromVaule, toValue);
        valueAnimator.setDuration(duration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // With no listener set, frames still run but have no effect.
                if (animatorUpdateListener != null) {
                    animatorUpdateListener.onAnimationUpdate(animation);
                }
            }
        });
        valueAnimator.start();
    }

    public interface AnimatorUpdateListener {
        void onAnimationUpdate(ValueAnimator animation);
    }

    public static final class Builder {
        private long fromVaule;
        private long toValue;
        private TextView mTextView;
        private AnimatorUpdateListener animatorUpdateListener;
        private long duration;

        public AnimateTextBuilder build() {
            return new AnimateTextBuilder(this);
        }

        public Builder fromValue(long fromVaule) {
            this.fromVaule = fromVaule;
            return this;
        }

        public Builder setView(TextView mTextView) {
            this.mTextView = mTextView;
            return this;
        }

        public Builder setAnimatorUpdateListener(AnimatorUpdateListener animatorUpdateListener) {
            this.animatorUpdateListener = animatorUpdateListener;
            return this;
        }

        public Builder setDuration(long duration) {
            this.duration = duration;
            return this;
        }

        public Builder toValue(long toValue) {
            this.toValue = toValue;
            return this;
        }
    }
}
