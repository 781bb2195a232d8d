/*
 * Draws a corner as a single straight cut between the two edges.
 */
package com.google.android.material.shape;

public final class CutCornerTreatment extends CornerTreatment {
    @Override
    public final void getCornerPath(ShapePath shapePath, float angle, float interpolation, float size) {
        // With size 10 and interpolation 0.5, the path starts at (0, 5); sin 90° is 1 and sin 0°
        // is 0, so the line ends at (5, 0).
        shapePath.reset(0.0f, size * interpolation, 180.0f, 90.0f);
        double radius = size;
        double fraction = interpolation;
        shapePath.lineTo((float) (Math.sin(Math.toRadians(90.0d)) * radius * fraction), (float) (radius * Math.sin(Math.toRadians(0.0d)) * fraction));
    }

    public CutCornerTreatment() {
        super();
    }
}
