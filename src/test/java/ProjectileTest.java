/*
 * Unit tests of Projectile on its own, without the emulator: the reach of covers(), the reload
 * that keeps firing set between shots, and the jets' blast cycle of four passes before removal.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ProjectileTest {
    @Test
    public void theRangeIsTheOuterRingAroundThePlacementPlusFive() {
        Projectile gun = new Projectile(50, 50, 0, 0);
        // With the centre at 55 (placement 50 plus 5), an offset of 32 along x is covered and 33
        // is not.
        assertTrue(gun.covers(55 + 32, 55));
        assertFalse(gun.covers(55 + 33, 55));
        // A point 23 off on both axes lies about 32.5 away, so the reach is not a square of
        // half-width 32.
        assertFalse(gun.covers(55 - 23, 55 - 23));
        Projectile jets = new Projectile(100, 100, 5, 0);
        // The jets reach a point 102 from their centre, far beyond the gun's 32, yet (0,0) is
        // outside.
        assertTrue(jets.covers(105, 105 - 102));
        assertFalse(jets.covers(0, 0));
    }

    @Test
    public void aWeaponFiresAgainOnlyAfterItsReload() {
        Projectile launcher = new Projectile(0, 0, 2, 0);
        launcher.firing = true;
        // The first seven advances keep firing set, and the eighth clears it.
        for (int frame = 1; frame < 8; frame++) {
            launcher.advance();
            assertTrue(launcher.firing);
        }
        launcher.advance();
        assertFalse(launcher.firing);
    }

    @Test
    public void theJetsBlastAndAreGoneAfterTheirFourthPass() {
        Projectile jets = new Projectile(0, 0, 5, 0);
        for (int pass = 0; pass < 4; pass++) {
            assertFalse(jets.removed);
            jets.firing = true;
            // Each pass restarts blastFrame by hand, and advancing until firing clears ends the
            // pass.
            jets.blastFrame = 0;
            for (int frame = 0; frame < 27; frame++) {
                jets.advance();
            }
            assertEquals(27, jets.blastFrame);
            jets.advance();
            assertEquals(-1, jets.blastFrame);
            while (jets.firing) {
                jets.advance();
            }
        }
        assertTrue(jets.removed);
        assertEquals(4, jets.passCount);
    }
}
