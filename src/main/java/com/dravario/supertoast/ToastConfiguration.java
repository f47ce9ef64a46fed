/*
 * Holds fixed toast settings: a display duration in milliseconds and two animation resource ids,
 * copied once from a Builder by the private constructor. The Builder starts at 1000 ms and 0 for
 * both ids, and it only lets the duration be changed, so every built configuration has both ids at
 * 0. DEFAULT is one such instance, with the 1000 ms duration set explicitly.
 */
package com.dravario.supertoast;

public class ToastConfiguration {

    public static final ToastConfiguration DEFAULT = new Builder()
            .setDuration(1000)
            .build();

    final int durationInMilliseconds;
    final int inAnimationResId;
    final int outAnimationResId;

    private ToastConfiguration(Builder builder) {
        durationInMilliseconds = builder.durationInMilliseconds;
        inAnimationResId = builder.inAnimationResId;
        outAnimationResId = builder.outAnimationResId;
    }

    @Override
    public String toString() {
        return "Configuration{" +
                "durationInMilliseconds=" + durationInMilliseconds +
                ", inAnimationResId=" + inAnimationResId +
                ", outAnimationResId=" + outAnimationResId +
                '}';
    }

    public static class Builder {

        private int durationInMilliseconds = 1000;
        private int inAnimationResId = 0;
        private int outAnimationResId = 0;

        public Builder setDuration(int durationInMilliseconds) {
            this.durationInMilliseconds = durationInMilliseconds;
            return this;
        }

        public ToastConfiguration build() {
            return new ToastConfiguration(this);
        }
    }
}
