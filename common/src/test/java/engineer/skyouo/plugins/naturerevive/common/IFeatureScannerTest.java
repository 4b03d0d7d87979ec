/*
 * Checks that IFeatureScanner.key packs a signed chunk x and z into one long that
 * IFeatureScanner.x and IFeatureScanner.z unpack exactly, even at the int extremes.
 */
package engineer.skyouo.plugins.naturerevive.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;

import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

class IFeatureScannerTest {
    @ParameterizedTest
    @CsvSource({"0,0", "3,-2", "-1,-1", "-1874999,1874999", "2147483647,-2147483648"})
    void keysRoundTripSignedCoordinates(int x, int z) {
        long key = IFeatureScanner.key(x, z);
        assertEquals(x, IFeatureScanner.x(key));
        assertEquals(z, IFeatureScanner.z(key));
        // Neighbours never share a key, whatever the signs.
        assertNotEquals(key, IFeatureScanner.key(x, z + 1));
        // In the last row x is 2147483647, so x + 1 wraps to -2147483648, and that key must still
        // differ from the original.
        assertNotEquals(key, IFeatureScanner.key(x + 1, z));
    }
}
