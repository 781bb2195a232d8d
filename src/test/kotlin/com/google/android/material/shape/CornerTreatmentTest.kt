/*
 * Robolectric tests check the start and end points that the cut and rounded corner treatments
 * record into a ShapePath for a 90-degree corner.
 */
package com.google.android.material.shape

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class CornerTreatmentTest {
    @Test
    fun cutCornerRunsStraightToTheScaledSize() {
        val path = ShapePath()
        // Size 10 scaled by interpolation 0.5 gives 5, so the cut runs from (0, 5) to (5, 0).
        CutCornerTreatment().getCornerPath(path, 90f, 0.5f, 10f)
        assertEquals(5f, path.startY, 1e-4f)
        assertEquals(5f, path.endX, 1e-4f)
        assertEquals(0f, path.endY, 1e-4f)
    }

    @Test
    fun roundedCornerEndsAtTheTopOfItsArc() {
        val path = ShapePath()
        // At full interpolation the arc spans radius 8, from (0, 8) to (8, 0), leaving the shadow
        // angle at 270.
        RoundedCornerTreatment().getCornerPath(path, 90f, 1f, 8f)
        assertEquals(8f, path.startY, 1e-4f)
        assertEquals(8f, path.endX, 1e-4f)
        assertEquals(0f, path.endY, 1e-4f)
        assertEquals(270f, path.currentShadowAngle, 1e-4f)
    }
}
