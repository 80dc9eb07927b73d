/*
 * Names a meter by its label, offers shared 4/4, 3/4 and 2/4 instances, and derives a fraction
 * label from a ring of note entries.
 */
package app.metronome.ui;

import java.util.ArrayList;
import java.util.Arrays;

public class Meter {
	public String name;
	public static final Meter FOUR_FOUR = new Meter("4/4");
	public static final Meter THREE_FOUR = new Meter("3/4");
	public static final Meter TWO_FOUR = new Meter("2/4");
	
	public Meter(String name) {
		this.name = name;
	}
	
	/* Takes raw ring data. */
	public static String reduceToFraction(ArrayList<Integer> array) {
		if (array.size() == 0)
			return "";
		Integer[] sequence = array.toArray(new Integer[array.size()]);
		for (int i=0; i<sequence.length; ++i) {
			// Drops the 256 accent bit, then maps the codes 1 to 4 to tick lengths 12, 24, 48 and
			// 96.
			sequence[i] &= 0xff;
			switch (sequence[i]) {
			case 1:
				sequence[i] = 12;
				break;
			case 2:
				sequence[i] = 24;
				break;
			case 3:
				sequence[i] = 48;
				break;
			case 4:
				sequence[i] = 96;
				break;
			}
		}
		// After sorting, sequence[0] is the shortest note; it picks the denominator and is the
		// unit each note is counted in.
		Arrays.sort(sequence);
		int denominator;
		if (sequence[0] == 96)
			denominator = 4;
		else if (sequence[0] == 48)
			denominator = 8;
		else if (sequence[0] == 24)
			denominator = 16;
		else
			denominator = 32;
		int numerator = 0;
		for (Integer i : sequence)
			numerator += (i&0xff) / sequence[0];
		int n = numerator, d = denominator;
		while (d != 0) {
			int tmp = n % d;
			n = d;
			d = tmp;
		}
		// Twelve 48-tick notes give denominator 8, numerator 12 and gcd 4; since 12 > 8, d is 4,
		// then 8 / 4 < 4 so d becomes 2, giving 6/4. Up to 8 units the gcd is ignored, so four 96s
		// stay 4/4.
		if (numerator > 8)
			d = n;
		else
			d = 1;
		if (denominator / d < 4 && d % 4 == 0)
			d = denominator / 4;
		if (d != denominator) {
			numerator /= d;
			denominator /= d;
		}
		return "" + numerator + "/" + denominator;
	}
	
	public boolean isSameMeter(Meter m) {
		return m.name.equals(name);
	}
	
	@Override
	public String toString() {
		return name;
	}
}
