/*
 * Draws a corner as a quarter circle whose radius is the corner size scaled by interpolation.
 */
package com.google.android.material.shape;

public final class RoundedCornerTreatment extends CornerTreatment {
    @Override
    public final void getCornerPath(ShapePath shapePath, float angle, float interpolation, float size) {
        shapePath.reset(0.0f, size * interpolation, 180.0f, 90.0f);
        float diameter = size * 2.0f * interpolation;
        ShapePath.PathArcOperation pathArcOperation = new ShapePath.PathArcOperation(0.0f, 0.0f, diameter, diameter);
        pathArcOperation.startAngle = 180.0f;
        pathArcOperation.sweepAngle = 90.0f;
        // An arc that starts at 180° and sweeps 90° inside a square with sides of length diameter
        // runs from (0, radius) to (radius, 0), so it begins at the start point set by reset.
        shapePath.addArc(0.0f, 0.0f, diameter, diameter, 180.0f, 90.0f);
        ShapePath.ArcShadowOperation arcShadowOperation = new ShapePath.ArcShadowOperation(pathArcOperation);
        shapePath.currentShadowAngle = 270.0f;
        float center = ((0.0f + diameter) * 0.5f) + 0.0f;
        float radius = (diameter - 0.0f) / 2.0f;
        // With size 8 and interpolation 1, diameter is 16, radius and center are both 8, and the
        // end point is (8 + 0, 8 - 8) = (8, 0), the arc's end.
        shapePath.endX = (((float) Math.cos(Math.toRadians(270.0d))) * radius) + center;
        shapePath.endY = (radius * ((float) Math.sin(Math.toRadians(270.0d)))) + center;
    }

    public RoundedCornerTreatment() {
        super();
    }
}
