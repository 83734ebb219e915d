/*
 * Draws drawHourBars onto a 40 × 100 bitmap with Robolectric's native graphics and measures each
 * bar by counting opaque pixels down its centre column.
 */
package py.com.voltrider.conductor

import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.toPixelMap
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import py.com.voltrider.shared.VoltColors

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class HourBarsTest {
    /**
     * Four hours with a maximum of 800 give four 10 px wide slots; column slot*10+5 samples the
     * middle of each slot.
     */
    @Test fun barsScaleToTheLargestHourWithAMinimumAndAStubForEmptyHours() {
        val img = ImageBitmap(40, 100)
        CanvasDrawScope().draw(Density(1f), LayoutDirection.Ltr, Canvas(img), Size(40f, 100f)) {
            drawHourBars(listOf(6 to 800, 7 to 400, 8 to 1, 9 to 0), 800)
        }
        val px = img.toPixelMap()
        fun bar(slot: Int) = (0 until 100).map { y -> px[slot * 10 + 5, y] }.filter { it.alpha > 0.5f }
        // 800 fills all 100 px and 400 half of them; 1 of 800 would be under 1 px, so the minimum
        // of 6 applies; 0 gets a 3 px stub.
        assertEquals(listOf(100, 50, 6, 3), (0..3).map { bar(it).size })
        // The last opaque pixel is the lowest one in the column; it is yellow for a bar with trips
        // and the line colour for the empty stub.
        assertEquals(VoltColors.yellow, bar(2).last().copy(alpha = 1f))
        assertEquals(VoltColors.line, bar(3).last().copy(alpha = 1f))
    }
}
