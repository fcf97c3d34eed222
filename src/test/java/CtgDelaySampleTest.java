/*
 * Checks that the sample plugin's minor delay is the program name, then '/' and the given count of
 * commarea bytes, so trailing blanks past that count are dropped; without a commarea it is the
 * program alone.
 */
import static org.junit.Assert.assertEquals;

import com.rallanix.kwe.workanalysis.CtgDelayPluginInterface;
import org.junit.Test;

public class CtgDelaySampleTest {

	@Test
	public void minorDelayIsProgramAndCommarea() throws Exception {
		CtgDelayPluginInterface plugin = new CtgDelaySample();
		assertEquals("PROG1/ACCT", plugin.getMinorDelay("p", "CICS1", "PROG1", "ACCT".getBytes("ASCII"), 4));
		assertEquals("PROG1", plugin.getMinorDelay("p", "CICS1", "PROG1", null, 0));
		assertEquals("PROG1/ACCT", plugin.getMinorDelay("p", "CICS1", "PROG1", "ACCT    ".getBytes("ASCII"), 4));
	}
}
