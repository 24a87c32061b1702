/*
 * Builds synthetic load curves as x/value points in a SeriesData. generate picks a shape by its
 * code. Each generator then adds one pass's value after another to a running total until the total
 * reaches repeats, and most generators cut the last point to the remainder and drop to 0 there. A
 * repeats of 0 is turned into Integer.MAX_VALUE, so only maxSegments ends the loop. minValue is
 * reset to 0 on every run.
 */
package telleRa;

import java.util.Random;

/**
 * These generators push points into a SeriesData and report through static fields, so only the
 * latest run's maxValue, minValue, pointCount and segmentCount can be read. maxSegments bounds the
 * number of loop passes.
 */
public class ChartAlgorithms {

	public static int minValue = 0;

	public static int maxValue = 0;

	/**
	 * Set by stepped, sine, ramp and random from the x reached when they stop.
	 */
	public static int pointCount = 0;

	/**
	 * Rises as points are added; ramp also uses it as its loop bound.
	 */
	public static int segmentCount = 0;

	/**
	 * sine and random may run up to maxSegments + 1 passes, stepped counts only the passes that
	 * write points, and ramp compares this with segmentCount.
	 */
	public static int maxSegments = 200;

	/**
	 * Codes 0 and 7 both give linear, and 1 and 2 share stepped with the step negated for falling.
	 * 3 and 6 share sine, with 3 passing -1 for peak and mode so no peak is inserted. sine and
	 * random take their arguments in another order: startVal becomes the base level, endVal the
	 * top, and eachRepeats either the passes from base to top or the run length between random
	 * draws. Any other code adds nothing, and exceptions are logged rather than thrown.
	 */
	public static void generate(SeriesData chart, int isScaledVal, int repeats, int startVal,
			int endVal, int eachRepeats, int rangeVal, int modeVal) {
		try {
			if (isScaledVal == 0) {
				linear(chart, repeats, startVal);
			} else if (isScaledVal == 1) {//stepped rising
				stepped(chart, repeats, startVal, endVal, eachRepeats, rangeVal, modeVal);
			} else if (isScaledVal == 2) {//stepped falling
				stepped(chart, repeats, startVal, endVal, eachRepeats, 0 - rangeVal, modeVal);
			} else if (isScaledVal == 3) { //smooth periodic, no peaks
				sine(chart, repeats, startVal, endVal, eachRepeats, -1, -1);
			} else if (isScaledVal == 4) {//ramp
				ramp(chart, repeats, startVal, endVal, eachRepeats);
			} else if (isScaledVal == 5) { //random
				random(chart, repeats, startVal, endVal, eachRepeats);
			} else if (isScaledVal == 6) { //smooth periodic
				sine(chart, repeats, startVal, endVal, eachRepeats, rangeVal, modeVal);
			} else if (isScaledVal == 7) {
				linear(chart, repeats, startVal);
			}
		} catch (Exception ex) {
			AnalysisLog.error(name(), "", ex);
		}
	}

	/**
	 * Repeats one flat level of period per pass. Example: repeats 10 and period 4 give 4 at x 1
	 * and 2, then the remainder 2 at x 3 followed by 0 at x 3, leaving segmentCount at 5.
	 */
	public static void linear(SeriesData chart, int repeats, int period) {
		try {
			int total = 0;
			if (repeats == 0) {
				repeats = Integer.MAX_VALUE;
			}
			if (period == 0) {
				// A zero period would never advance total, so it is raised to 1.
				period = 1;
			}
			maxValue = period;
			minValue = 0;
			// The first point at x 0 is clamped to repeats when repeats is smaller than one level.
			if (repeats > period) {
				chart.add(0, period, false);
			} else {
				chart.add(0, repeats, false);
			}

			int index = 0;
			segmentCount = 1;

			for (index = 0; index < maxSegments; index++) {
				total += period;
				if (total > repeats) {
					// total - period is what was spent before this pass, so the point carries only
					// what remains.
					chart.add(index + 1, repeats - (total - period), false);
					chart.add(index + 1, 0, true);
					segmentCount = segmentCount + 2;
					break;
				} else if (total == repeats) {
					chart.add(index + 1, period, false);
					chart.add(index + 1, 0, true);
					segmentCount = segmentCount + 2;
					break;
				} else {
					chart.add(index + 1, period, false);
					segmentCount = segmentCount + 1;
				}
			}
		} catch (Exception ex) {
			AnalysisLog.error(name(), "", ex);
		}
	}

	/**
	 * Holds startVal for eachRepeats passes and then moves it by rangeVal; limitVal keeps the
	 * original start so the level can return to it.
	 */
	public static void stepped(SeriesData chart, int repeats, int startVal, int endVal, int eachRepeats,
			int rangeVal, int modeVal) {
		int total = 0;
		int count = 0;
		int limitVal = startVal;
		int pointIndex = 0;
		if (repeats == 0) {
			repeats = Integer.MAX_VALUE;
		}
		maxValue = startVal;
		minValue = 0;
		if (repeats > startVal) {
			chart.add(0, startVal, false);
		} else {
			chart.add(0, repeats, false);
		}
		segmentCount = 1;
		// index counts only the passes that emit points, pointIndex counts every pass
		int index = 0;
		while (index < maxSegments) {
			int temp = total;
			total = total + startVal;
			count++;
			// Points are written only on the first pass, at the end of a run or at the limit,
			// while pointIndex still advances x for the silent passes in between.
			if ((index == 0) || (count >= eachRepeats) || (total >= repeats)) {
				if (maxValue < startVal) {
					maxValue = startVal;
				}
				if (total > repeats) {
					if (eachRepeats > 1) {
						// When the limit falls mid-run, a point at the previous pass's x first
						// closes the flat part.
						if (((count - 1) % eachRepeats) != 0) {
							chart.add(pointIndex, startVal, false);
						}
					}

					// temp is the total before this pass, so this is the remainder of repeats.
					chart.add(pointIndex + 1, repeats - temp, false);
					chart.add(pointIndex + 1, 0, true);
					segmentCount = segmentCount + 2;
					break;
				} else if (total == repeats) {
					chart.add(pointIndex + 1, startVal, false);
					chart.add(pointIndex + 1, 0, true);
					segmentCount = segmentCount + 2;
					break;
				} else {
					chart.add(pointIndex + 1, startVal, false);
					segmentCount = segmentCount + 1;
					if (count == eachRepeats) {
						startVal = startVal + rangeVal;
						// On overshooting endVal in the step's direction, mode 0 restarts at the
						// original start and mode 1 holds at endVal. Any other mode undoes the
						// step, reverses it and swaps the bounds. Example: start 2, end 6 and step
						// 2 in mode 2 give 2, 4, 6, 6, 4, 2, 2, 4.
						if (((rangeVal > 0) && (startVal > endVal)) || ((rangeVal < 0) && (startVal < endVal))) {
							if (modeVal == 0) {
								startVal = limitVal;
							} else if (modeVal == 1) {
								startVal = endVal;
							} else {//move to other direction
								startVal = startVal - rangeVal;
								rangeVal = 0 - rangeVal;
								int temp2 = endVal;
								endVal = limitVal;
								limitVal = temp2;
							}
						}
						count = 0;
						// The vertical point to the new level is capped at what is left of
						// repeats.
						if (startVal + total > repeats) {
							chart.add(pointIndex + 1, repeats - total, true);
						} else {
							chart.add(pointIndex + 1, startVal, true);
						}
					}
				}
				index++;
			}
			pointIndex++;
		}
		pointCount = pointIndex + 1;
	}

	/**
	 * y = base + (top - base) * |sin(pi/2 * index / rangeVal)|, with eachRepeats as base and
	 * period as top, so the top comes every rangeVal passes. Example: base 2, top 6 and rangeVal 2
	 * give about 2, 4.83, 6, 4.83, 2.
	 */
	public static void sine(SeriesData chart, int repeats, int eachRepeats, int period, int rangeVal,
			int peakVal, int modeVal) {
		Random r = null;
		int k = 0;
		int peakNo = 0;
		if (modeVal == 0) {
			// The seed is built from the arguments, so the same settings put the random peaks at
			// the same passes.
			r = new Random((period + eachRepeats) * (period - eachRepeats) * rangeVal + peakVal);
			// The first peak falls in passes 2*rangeVal up to 4*rangeVal.
			peakNo = r.nextInt(2 * rangeVal) + 2 * rangeVal; //at least 2 periods
		}
		int total = 0;
		double start = eachRepeats;
		double yValue;
		int range = period - eachRepeats;
		if (repeats == 0) {
			repeats = Integer.MAX_VALUE;
		}
		maxValue = eachRepeats;
		minValue = 0;
		if (repeats > eachRepeats) {
			chart.add(0, eachRepeats, false);
		} else {
			chart.add(0, repeats, false);
		}
		int index = 0;
		segmentCount = 1;
		double angle = 1.0f / rangeVal;
		for (index = 0; index <= maxSegments; index++) {
			yValue = start + range * Math.abs(Math.sin(Math.PI / 2 * angle * index));

			if ((modeVal == 0) && (index == peakNo)) {
				yValue = peakVal;
				k = k + 4;
				// k grows by 4 per peak, so later peaks fall in 6r to 8r, then 10r to 12r, one per
				// window of 4*rangeVal passes.
				peakNo = r.nextInt(2 * rangeVal) + (k + 2) * rangeVal;
			} else if (((modeVal == 1) && (index != 0) && (index % (rangeVal * 2) == 0))
					|| ((modeVal == 2) && (index != 0) && (index % (rangeVal * 4) == 0))
					|| ((modeVal == 3) && (index != 0) && (index % (rangeVal * 8) == 0))) {
				// Modes 1, 2 and 3 replace each 2nd, 4th or 8th multiple of rangeVal, which is a
				// base point of the curve, with peakVal.
				yValue = peakVal;
			}

			if (maxValue < yValue) {
				// Keeps the next integer above y: 6.0 gives 7 and 4.83 gives 5.
				maxValue = (int) (yValue + 1);
			}
			// Adds y rounded to the nearest whole number with .5 rounded down: 4.83 adds 5 and 4.5
			// adds 4.
			if ((yValue - (int) (yValue)) > 0.5) { //add ceiling
				total = (int) (total + (yValue + 1));
			} else {
				total = (int) (total + yValue);
			}
			if (total > repeats) {
				// The last point is y less the rounded overshoot.
				chart.add(index + 1, yValue - total + repeats, false);
				chart.add(index + 1, 0, true);
				segmentCount = segmentCount + 2;
				break;
			} else if (total == repeats) {
				chart.add(index + 1, (float) yValue, false);
				chart.add(index + 1, 0, true);
				segmentCount = segmentCount + 2;
				break;
			} else {
				chart.add(index + 1, (float) yValue, false);
				segmentCount = segmentCount + 1;
			}
		}
		// A run that never breaks leaves index at maxSegments + 1, so pointCount is maxSegments +
		// 2.
		pointCount = index + 1;
	}

	/**
	 * Holds startVal for eachRepeats passes, then spends one pass at endVal, drawn as a rise at x
	 * + 1 and a fall at x + 2. Example: start 2, end 5 and eachRepeats 3 rise at x 3 and again at
	 * x 7.
	 */
	public static void ramp(SeriesData chart, int repeats, int startVal, int endVal, int eachRepeats) {
		int total = 0;
		int count = 0;
		float val;
		val = startVal;
		if (repeats == 0) {
			repeats = Integer.MAX_VALUE;
		}
		maxValue = startVal;
		minValue = 0;
		if (repeats > startVal) {
			chart.add(0, startVal, false);
		} else {
			chart.add(0, repeats, false);
		}
		int index = 0;
		segmentCount = 1;
		while (segmentCount <= maxSegments) {
			total += val;
			count++;
			if (total > repeats) {
				if (eachRepeats > 1) {
					if (((count - 1) % eachRepeats) != 0) {
						chart.add(index, val, false);
					}
				}

				chart.add(index + 1, val - total + repeats, false);
				chart.add(index + 1, 0, true);
				segmentCount = segmentCount + 2;
				break;
			} else if (total == repeats) {
				chart.add(index + 1, val, false);
				chart.add(index + 1, 0, true);
				segmentCount = segmentCount + 2;
				break;
			} else {
				if (count >= eachRepeats) {
					val = endVal;
					maxValue = endVal;
					// -1 lets the next pass, which adds endVal to total, bring count back to 0.
					count = -1;
					// The peak pass is checked in advance. Reaching repeats exactly ends at 0
					// after the peak, falling short draws the full peak and the return to
					// startVal, and exceeding it cuts the peak to the remainder.
					if (!(val + total > repeats)) {
						if (!(val + total < repeats)) {
							chart.add(index + 1, startVal, false);
							chart.add(index + 1, val, true);
							chart.add(index + 2, val, false);
							chart.add(index + 2, 0, true);
							segmentCount = segmentCount + 4;
							// Keeps pointCount covering the point written at index + 2.
							index++;
							break;
						}
						chart.add(index + 1, startVal, false);
						chart.add(index + 1, val, true);
						chart.add(index + 2, val, false);
						chart.add(index + 2, startVal, true);
						segmentCount = segmentCount + 4;
					} else {
						chart.add(index + 1, startVal, false);
						chart.add(index + 1, repeats - total, true);
						chart.add(index + 2, repeats - total, false);
						chart.add(index + 2, 0, true);
						segmentCount = segmentCount + 4;
						index++;
						break;
					}
				}

				else {
					// Restores the base level once the endVal pass has been added to total.
					if (val != startVal) {
						val = startVal;
					}
				}
			}
			index++;
		}
		pointCount = index + 1;
	}

	/**
	 * eachRepeats is the lowest value, period the exclusive top and rangeVal the number of passes
	 * between draws. Example: 3 and 8 draw values from 3 to 7.
	 */
	public static void random(SeriesData chart, int repeats, int eachRepeats, int period, int rangeVal) {
		int k = (period + eachRepeats) * (period - eachRepeats) * rangeVal;
		Random r = new Random(k);
		int range = period - eachRepeats;
		// nextInt throws on a bound of 0 or less, so range becomes 1 and every draw equals
		// eachRepeats.
		if (range <= 0) {
			range = 1;
		}
		int total = 0;
		int count = 0;
		int val = r.nextInt(range) + eachRepeats;
		if (repeats == 0) {
			repeats = Integer.MAX_VALUE;
		}
		maxValue = val;
		minValue = 0;
		if (repeats > val) {
			chart.add(0, val, false);
		} else {
			chart.add(0, repeats, false);
		}
		int index = 0;
		segmentCount = 1;
		for (index = 0; index <= maxSegments; index++) {
			total += val;

			if (total > repeats) {
				// Overflow ends with one point of -1 at the current x and no remainder point.
				chart.add(index, -1, true);
				break;
			} else {
				// count starts at 0 and rises after each pass, so a new value comes every rangeVal
				// passes; with rangeVal 0 it changes only on the first pass.
				if (count == rangeVal) { //changes
					val = r.nextInt(range) + eachRepeats;
					if (val > maxValue) {
						maxValue = val;
					}
					chart.add(index, val, true);
					chart.add(index + 1, val, false);
					count = 0;
				} else {
					chart.add(index + 1, val, false);
				}

				count++;
				// Rises once per pass, even when two points are added.
				segmentCount++;
			}
		}
		pointCount = index + 1;
	}

	/**
	 * Tag passed to AnalysisLog.
	 */
	public static String name() {
		return "PET295";
	}

	/**
	 * Build B's model dialog also passes its caps/users switch (isCaps); the curve does not depend
	 * on it.
	 */
	public static void generate(SeriesData chart, int isCaps, int isScaledVal, int repeats, int startVal,
			int endVal, int eachRepeats, int rangeVal, int modeVal) {
		generate(chart, isScaledVal, repeats, startVal, endVal, eachRepeats, rangeVal, modeVal);
	}
}
