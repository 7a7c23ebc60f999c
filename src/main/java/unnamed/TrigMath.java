/*
 * Integer trigonometry on whole degrees, using lookup tables in which 1024 stands for 1. sin, cos
 * and tan wrap any angle into 0..359 and read tables that the constructor fills. atan2 turns a
 * vector into 0..359 through a 257-entry arctangent table built from tan.
 */
package unnamed;

public final class TrigMath
{
	public static short [] quarterSine =
	{
		0, 17, 36, 53, 72, 89, 108, 125, 142, 160,
		178, 196, 213, 225, 248, 265, 283, 299, 316, 334,
		350, 366, 384, 400, 417, 433, 448, 465, 480, 495,
		512, 527, 543, 558, 572, 588, 602, 616, 631, 644,
		658, 672, 685, 698, 712, 724, 736, 748, 761, 773,
		784, 795, 807, 818, 828, 838, 849, 859, 868, 877,
		887, 896, 904, 912, 920, 928, 935, 942, 949, 956,
		962, 968, 974, 979, 984, 989, 993, 997, 1001, 1005,
		1008, 1012, 1014, 1017, 1019, 1020, 1022, 1023, 1023, 1024, 1024
	};
	public static short [] atanTable = new short [257];

	public static short [] sinTable;
	public static short [] cosTable;
	public static int   [] tanTable;

	/**
	 * The static tables are filled only here. sin, cos, tan and atan2 index null arrays until an
	 * instance has been created.
	 */
	public TrigMath()
	{
		buildTables();
		buildAtanTable();
	}

	private static void buildTables()
	{
		System.out.println("Tworze tablice katow");
		sinTable = new short[360];
		cosTable = new short[360];
		tanTable = new int  [360];
		for (int angle = 0; angle < 360; angle ++)
		{
			int sin = computeSin(angle);
			int cos = computeCos(angle);
			int tan = 0;
			if (cos == 0)
			{
			    // Where cos is 0 there is no ratio, so tan falls back to sin times 1024.
			    tan = sin << 10;
			}
			else
			{
			    tan = (sin << 10) / cos;
			}
			sinTable[angle] = (short) sin;
			cosTable[angle] = (short) cos;
			tanTable[angle] = tan;
		}
	}

	private static void buildAtanTable()
	{
		short i = 0;
		int val = tan(0);
		// atanTable[arg] is the angle whose tan, scaled down to 256 per 1, first reaches arg:
		// tan(1) is 17, which shifts to 4, so entries 1 to 4 hold 1 degree. The angle advances at
		// most one degree per entry.
		for (int arg = 0; arg <= 256; arg ++)
		{
			if (val < arg)
			{
			    val = tan(++i);
			    val = val >> 2;
			}
			atanTable[arg] = i;
		}
	}

	public static int sin(int angle)
	{
		while (angle < 0) angle += 360;
		// Java's remainder keeps the sign of a negative angle, so the loop above first lifts it to
		// zero or more.
		angle %= 360;

		return sinTable[angle];
	}

	public static int cos(int angle)
	{
		while (angle < 0) angle += 360;
		angle %= 360;

		return cosTable[angle];
	}

	public static int tan(int angle)
	{
		while (angle < 0) angle += 360;
		angle %= 360;

		return tanTable[angle];
	}

	private static int computeSin(int angle)
	{
		// The 91-entry quarter table covers 0..90 degrees; the other quadrants mirror the index
		// and flip the sign.
		if (angle > 270) return -quarterSine[90 - (angle - 270)];
		if (angle > 180) return -quarterSine[angle - 180];
		if (angle > 90)  return  quarterSine[90 - (angle - 90)];

		return quarterSine[angle];
	}

	private static int computeCos(int angle)
	{
		if (angle > 270) return  quarterSine[angle - 270];
		if (angle > 180) return -quarterSine[90 - (angle - 180)];
		if (angle > 90)  return -quarterSine[angle - 90];

		return quarterSine[90 - angle];
	}

	/**
	 * Each branch divides the smaller magnitude by the larger after shifting by 8 as a long, so the
	 * table index stays within 0..256 however far apart the points are. Results range from 0 to 359.
	 */
	public static int atan2(int x, int y)
	{
		// (5, 0) gives 0, (0, -5) gives 90 through the x <= 0 branch, and (0, 5) gives 270,
		// because the y > 0 branch with x not above y adds atanTable[0].
		if ((x == 0) && (y == 0)) return 0;

		int angle;

		if (y <= 0)
		{
			if (x > 0)
			{
				if (x >= -y)
				     angle    = atanTable[(int) (((long) -y << 8) / x)];
				else angle = 90 - atanTable[(int) (((long) x << 8) / (-y))];
			}
			else
			{
				if (x <= y)
				     angle    = 180 - atanTable[(int) (((long) y << 8) / x)];
				else angle = 90     + atanTable[(int) (((long) x << 8) / y)];
			}
		}
		else
		{
			if (x >= 0)
			{
				if (x > y)
				     angle = 360 - atanTable[(int) (((long) y << 8) / x)];
				else angle = 270 + atanTable[(int) (((long) x << 8) / y)];
			}
			else
			{
				if (-x >= y)
				     angle   = 180 + atanTable[(int) (((long) y << 8) / (-x))];
				else angle = 270 - atanTable[(int) (((long) -x << 8) / y)];
			}
		}

		// 360 is folded to 0 so that results stay within 0..359.
		if (angle == 360) angle = 0;

		return angle;
	}
}
