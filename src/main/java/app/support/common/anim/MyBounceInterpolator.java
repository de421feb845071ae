package app.support.common.anim;

import android.view.animation.Interpolator;

/**
 * Overshoots the end and settles on it in damped swings: the larger the amplitude the slower the
 * swings die out, the larger the frequency the more of them there are.
 */
public class MyBounceInterpolator implements Interpolator {
    private final double amplitude;
    private final double frequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (1 - Math.exp(-time / amplitude) * Math.cos(frequency * time));
    }
}
