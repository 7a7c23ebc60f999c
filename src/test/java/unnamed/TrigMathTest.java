/*
 * Checks TrigMath's integer functions, which take and return whole degrees and scale results so
 * that 1024 stands for 1.0, for example sin(30) = 512. Angles outside 0 to 359 and negative angles
 * must give the same result as their equivalent within a full turn.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

public class TrigMathTest
{
	@BeforeClass
	public static void tables()
	{
		// A TrigMath is built once before any test runs, as the tests need it to have been
		// created.
		new TrigMath();
	}

	@Test
	public void sineAndCosineTakeAnyAngle()
	{
		assertEquals( 512, TrigMath.sin( 30 ) );
		assertEquals( 1024, TrigMath.sin( 90 ) );
		assertEquals( -1024, TrigMath.sin( -90 ) );
		assertEquals( TrigMath.sin( 30 ), TrigMath.sin( 390 ) );
		assertEquals( 1024, TrigMath.cos( 0 ) );
		assertEquals( -1024, TrigMath.cos( 180 ) );
		assertEquals( TrigMath.cos( 60 ), TrigMath.cos( -60 ) );
	}

	@Test
	public void tanGivesTheTangentThatTheProjectionUses()
	{
		assertEquals( 0, TrigMath.tan( 0 ) );
		assertEquals( 1024, TrigMath.tan( 45 ) );
		assertEquals( -1024, TrigMath.tan( 135 ) );
		// tan 60 is about 1.732, and 1.732 × 1024 ≈ 1773, so any value within 5 of that is
		// accepted.
		assertEquals( 1773, TrigMath.tan( 60 ), 5 );
	}

	@Test
	public void atan2GivesTheAngleInEachQuadrant()
	{
		assertEquals( 0, TrigMath.atan2( 0, 0 ) );
		// A positive first argument gives 0°, a negative second gives 90°, a negative first gives
		// 180° and a positive second gives 270°.
		assertEquals( 0, TrigMath.atan2( 100, 0 ) );
		assertEquals( 45, TrigMath.atan2( 100, -100 ) );
		// 9000 << 10 is 9,216,000. Only the ratio of the two arguments matters, so these large
		// values still give 45.
		assertEquals( 45, TrigMath.atan2( 9000 << 10, -9000 << 10 ) );
		assertEquals( 90, TrigMath.atan2( 0, -100 ) );
		assertEquals( 180, TrigMath.atan2( -100, 0 ) );
		assertEquals( 270, TrigMath.atan2( 0, 100 ) );
		assertEquals( 315, TrigMath.atan2( 100, 100 ) );
	}
}
