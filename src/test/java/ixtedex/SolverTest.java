/*
 * Exercises one solver's public surface without ever solving: its life from creation to close,
 * reading parameters and phases back, the default limits, lookups of advanced parameters by key,
 * statistics that start at zero, and the global version and license data. Each test opens its
 * solvers in try-with-resources, so close always runs before the assertions after the block. The
 * only state that outlives a test is the license path and content set on LSVersion, which are
 * static.
 */
package ixtedex;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

/** Solver life, parameters, phases, statistics and version. */
class SolverTest {

    @Test
    void solverLifeEndsWithClose() {
        // The reference is declared outside the try block so the solver can still be used after
        // close has run.
        IxteDex kept;
        try (IxteDex ls = new IxteDex(); IxteDex other = new IxteDex()) {
            kept = ls;
            assertEquals(LSState.Modeling, ls.getState());
            assertEquals(ls, ls);
            assertNotEquals(ls, other);
            assertNotEquals(ls.hashCode(), other.hashCode());
            // getParam is compared with equals, not identity, so two calls on one solver only need
            // to give equal objects.
            assertEquals(ls.getParam(), ls.getParam());
        }
        // After close, reading the model or rendering the solver throws LSException, but hashCode
        // still answers a fixed 89 * 3 = 267, and a later delete must not throw.
        assertThrows(LSException.class, kept::getModel);
        assertThrows(LSException.class, kept::toString);
        assertEquals(89 * 3, kept.hashCode());
        kept.delete();
    }

    @Test
    void paramsAreReadBackAndListed() {
        try (IxteDex ls = new IxteDex()) {
            LSParam p = ls.getParam();
            p.setSeed(7);
            p.setNbThreads(2);
            p.setAnnealingLevel(3);
            p.setVerbosity(2);
            p.setTimeBetweenDisplays(5);
            p.setTimeBetweenTicks(6);
            p.setIterationBetweenTicks(70);
            p.setLogFile("run.log");
            assertEquals(7, p.getSeed());
            assertEquals(2, p.getNbThreads());
            assertEquals(3, p.getAnnealingLevel());
            assertEquals(2, p.getVerbosity());
            assertEquals(5, p.getTimeBetweenDisplays());
            assertEquals(6, p.getTimeBetweenTicks());
            assertEquals(70, p.getIterationBetweenTicks());
            assertEquals("run.log", p.getLogFile());
            // toString writes each parameter as "name = value" plus a newline, so the trailing \n
            // makes the pattern match a whole entry ("seed = 70" would not match).
            assertTrue(p.toString().contains("seed = 7\n"));
            assertTrue(p.toString().contains("logFile = run.log\n"));
        }
    }

    @Test
    void limitsGoToPhaseZeroCreatedOnce() {
        try (IxteDex ls = new IxteDex()) {
            LSParam p = ls.getParam();
            // Before any phase exists, the limits read as the largest int and long.
            assertEquals(Integer.MAX_VALUE, p.getTimeLimit());
            assertEquals(Long.MAX_VALUE, p.getIterationLimit());
            assertEquals(0, ls.getNbPhases());
            p.setTimeLimit(10);
            p.setIterationLimit(500);
            // The first limit setter creates phase 0, and the second reuses it, so the count is 1
            // and the time limit can be read through that phase.
            assertEquals(1, ls.getNbPhases());
            assertEquals(10, ls.getPhase(0).getTimeLimit());
            assertEquals(500, p.getIterationLimit());
        }
    }

    @Test
    void advancedParamsTouchOnlyDefinedKeys() {
        try (IxteDex ls = new IxteDex()) {
            LSParam p = ls.getParam();
            String before = p.toString();
            // Writes to an undefined key of any type leave the listing unchanged, and reads give 0
            // or the supplied default.
            p.setAdvancedParam("noSuchKey", 3);
            p.setAdvancedParam("noSuchKey", 3.0);
            p.setAdvancedParam("noSuchKey", "x");
            assertEquals(before, p.toString());
            assertEquals(0, p.getAdvancedParam("noSuchKey"));
            assertEquals(4, p.getAdvancedParam("noSuchKey", 4));
            assertEquals(4.5, p.getAdvancedParam("noSuchKey", 4.5));
            assertEquals("none", p.getAdvancedParam("noSuchKey", "none"));
            p.setAdvancedParam("seed", 9);
            assertEquals(9, p.getAdvancedParam("seed"));
            p.setAdvancedParam("logFile", "a.log");
            assertEquals("a.log", p.getAdvancedParam("logFile", "none"));
            // A defined key read or written with the wrong type is an engine error
            LSException e = assertThrows(LSException.class, () -> p.getAdvancedParam("seed", 0.0));
            // The message starts with the name of the error code, here Api.
            assertTrue(e.getMessage().startsWith("Api"));
            assertThrows(LSException.class, () -> p.setAdvancedParam("seed", "x"));
        }
    }

    @Test
    void phasesKeepTheirSettings() {
        try (IxteDex ls = new IxteDex()) {
            LSPhase first = ls.createPhase();
            LSPhase second = ls.createPhase();
            assertEquals(2, ls.getNbPhases());
            // getPhase gives an object equal to the one that createPhase returned, while two
            // different phases are not equal; a new phase has no limits and is enabled.
            assertEquals(first, ls.getPhase(0));
            assertNotEquals(first, second);
            assertEquals(Integer.MAX_VALUE, first.getTimeLimit());
            assertEquals(Long.MAX_VALUE, first.getIterationLimit());
            assertTrue(first.isEnabled());
            second.setTimeLimit(3);
            second.setIterationLimit(40);
            second.setOptimizedObjective(1);
            second.setEnabled(false);
            LSPhase read = ls.getPhase(1);
            assertEquals(3, read.getTimeLimit());
            assertEquals(40, read.getIterationLimit());
            assertEquals(1, read.getOptimizedObjective());
            assertFalse(read.isEnabled());
            assertTrue(read.toString().contains("iterationLimit = 40\n"));
            // With two phases the valid range is [0, 2), so index 2 throws.
            assertThrows(LSException.class, () -> ls.getPhase(2));
        }
    }

    @Test
    void statisticsReadableBeforeSolve() {
        try (IxteDex ls = new IxteDex()) {
            LSStatistics stats = ls.getStatistics();
            // Before any move, every count is 0 and every percentage is expected to be exactly
            // 0.0.
            assertEquals(0, stats.getRunningTime());
            assertEquals(0, stats.getNbIterations());
            assertEquals(0, stats.getNbMoves());
            assertEquals(0.0, stats.getPercentAcceptedMoves());
            assertTrue(stats.toString().contains("nbImprovingMoves = 0\n"));
        }
    }

    @Test
    void versionAnswersAndKeepsLicense() {
        assertTrue(LSVersion.getMajorVersionNumber() >= 1);
        assertTrue(LSVersion.getMinorVersionNumber() >= 0);
        assertTrue(LSVersion.getBuildDate() > 0);
        assertTrue(LSVersion.getPlatform().contains(System.getProperty("os.arch")));
        assertFalse(LSVersion.getVersion().isEmpty());
        // For example, major 1 and minor 0 give a code of 100 * 1 + 0 = 100.
        assertEquals(100 * LSVersion.getMajorVersionNumber() + LSVersion.getMinorVersionNumber(), LSVersion.getVersionCode());
        assertFalse(LSVersion.getCopyright().isEmpty());
        assertTrue(LSVersion.getInfo().contains("Stand-in"));
        // These setters change static state that stays in place for any later test in the same
        // JVM.
        LSVersion.setLicensePath("/tmp/license.dat");
        LSVersion.setLicenseContent("content");
        assertEquals("/tmp/license.dat", LSVersion.getLicensePath());
        assertEquals("content", LSVersion.getLicenseContent());
    }
}
