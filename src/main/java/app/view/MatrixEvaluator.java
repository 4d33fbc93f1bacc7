/*
 * Interpolates between two 3x3 matrices entry by entry for an animator, and records each fraction
 * on the owning FabController.
 */
package app.view;

import android.animation.TypeEvaluator;
import android.graphics.Matrix;

public final class MatrixEvaluator implements TypeEvaluator {
    public final FabController owner;
    public final float[] startValues;
    public final float[] endValues;
    public final Matrix result;

    public MatrixEvaluator(FabController owner) {
        this.owner = owner;
        this.startValues = new float[9];
        this.endValues = new float[9];
        this.result = new Matrix();
    }

    @Override
    public final Object evaluate(float fraction, Object startValue, Object endValue) {
        Matrix startMatrix = (Matrix) startValue;
        Matrix endMatrix = (Matrix) endValue;
        // Stores the fraction on the owner as a side effect of every evaluation.
        this.owner.animationFraction = fraction;
        float[] start = this.startValues;
        startMatrix.getValues(start);
        float[] values = this.endValues;
        endMatrix.getValues(values);
        // Linear blend of all nine entries; for example, a start of 1, an end of 2 and a fraction
        // of 0.25 give 1.25.
        for (int i = 0; i < 9; ++i) {
            float end = values[i];
            float begin = start[i];
            values[i] = (end - begin) * fraction + begin;
        }

        // The same Matrix object is returned on every call, so each result is overwritten by the
        // next one.
        Matrix matrix = this.result;
        matrix.setValues(values);
        return matrix;
    }
}
