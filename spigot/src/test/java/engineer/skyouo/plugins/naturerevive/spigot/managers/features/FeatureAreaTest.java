/*
 * Tests FeatureArea. of takes a border as chunk bounds {minX, minZ, maxX, maxZ} and a radius in
 * blocks, and gives an inclusive chunk rectangle around the border's centre, clipped to the
 * border. chunks counts the rectangle's chunks as a long.
 */
package engineer.skyouo.plugins.naturerevive.spigot.managers.features;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class FeatureAreaTest {
    @Test
    void radiusCentresOnTheBorderAndRoundsUp() {
        // 100 blocks round up to 7 chunks around the centre chunk.
        assertEquals(new FeatureArea(-7, -7, 7, 7), FeatureArea.of(new int[]{-100, -100, 100, 100}, 100));
        // floorDiv centres a border from -3 to 0 on -2.
        assertEquals(new FeatureArea(-3, -3, -1, -1), FeatureArea.of(new int[]{-3, -3, 0, 0}, 16));
        // A radius of 0 or less keeps the whole border.
        assertEquals(new FeatureArea(-5, -4, 5, 4), FeatureArea.of(new int[]{-5, -4, 5, 4}, 0));
    }

    @Test
    void radiusIsClippedToTheBorder() {
        // 1000 blocks round up to 63 chunks around centre 1, giving -62..64 before clipping to
        // 0..2.
        assertEquals(new FeatureArea(0, 0, 2, 2), FeatureArea.of(new int[]{0, 0, 2, 2}, 1000));
    }

    @Test
    void chunksCountsInclusiveAndNeverNegative() {
        assertEquals(1, new FeatureArea(3, 3, 3, 3).chunks());
        assertEquals(0, new FeatureArea(1, 0, 0, 5).chunks());
        // A border-sized area does not overflow int.
        assertEquals(3_749_999L * 3_749_999L, new FeatureArea(-1874999, -1874999, 1874999, 1874999).chunks());
    }

    @Test
    void containsIsInclusive() {
        FeatureArea area = new FeatureArea(-2, -1, 2, 1);
        assertTrue(area.contains(-2, 1));
        assertTrue(area.contains(2, -1));
        assertFalse(area.contains(3, 0));
        assertFalse(area.contains(0, -2));
    }
}
