package telleRa;

import java.util.Random;

public class SignalGeneratorBuildB {

	public static int currentValue = 0;
	public static int mode = 0;
	public static int wrapMode = 0;
	public static int minValue = 1;
	public static int step = -2;
	public static int maxValue = 10;
	public static int period = 5;
	public static int subMode;
	public static int seed;
	public static int amplitude = 0;
	public static double angularStep = 0d;
	public static Random random = null;
	public static int nextTrigger = 0;
	public static int cycleCount = 0;
	public static int interval1 = Integer.MAX_VALUE, interval2 = Integer.MAX_VALUE,
			interval3 = Integer.MAX_VALUE;
	public static int tick = 0;

	public static void init() {
		currentValue = minValue;
		if (mode == 2){
			step = 0 - step;
		} else if (mode == 3 || mode == 5 || mode == 6) {
			amplitude = maxValue - minValue;
			angularStep = 1d / period * (Math.PI / 2);
			if (mode == 3)
				subMode = -1;
			else if (mode == 6) {
				if (subMode == 0) {
					random = new Random((maxValue + minValue)* (maxValue - minValue) * period + seed);
					interval1 = 2 * period;
					nextTrigger = random.nextInt(interval1) + interval1;
				} else if (subMode == 1) {
					interval1 = 2 * period;
				} else if (subMode == 2) {
					interval2 = 4 * period;
				} else if (subMode == 3) {
					interval3 = 8 * period;
				}
			} else if (mode == 5) {
				random = new Random((maxValue + minValue) * (maxValue - minValue) * period);
			}
		}
	}

	public static void step() {
		// 按周期步进
		if (mode == 1){
			advanceLinear();
		} else if (mode == 2){
			advanceLinear();
		} else if (mode == 3) {
			advanceSine();
		} else if (mode == 6) {
			advanceSine();
		} else if (mode == 4) {
			advanceHold();
		} else if (mode == 5) {
			advanceRandom();
		} else if (mode == 7) {
			resetToMin();
		}
	}

	public static void advanceLinear() {
		if (++tick == period) {
			currentValue += step;
			if ((step > 0 && currentValue > maxValue)
					|| (step < 0 && currentValue < maxValue)) {
				if (wrapMode == 0)
					currentValue = minValue;
				else if (wrapMode == 1){
					currentValue = maxValue;
				} else {
					currentValue -= step;
					step = 0 - step;
					final int temp = minValue;
					minValue = maxValue;
					maxValue = temp;
				}
			}
			tick = 0;
		}
	}

	public static void advanceSine() {
		tick++;
		if (subMode >= 0) {
			if (subMode == 0 && tick == nextTrigger) {
				currentValue = seed;
				cycleCount += 4;
				nextTrigger = random.nextInt(interval1) + interval1 + cycleCount
						* period;
				return;
			} else if ((subMode == 1 && tick % interval1 == 0)
					|| (subMode == 2 && tick % interval2 == 0)
					| (subMode == 3 & tick % interval3 == 0)) {
				currentValue = seed;
				return;
			}
		}
		double v = amplitude * Math.abs(Math.sin(angularStep * tick));
		if (v - (int) v > 0.5d)
			v += 1d;
		currentValue = (int) (minValue + v);
	}

	public static void advanceHold() {
		if (++tick == period) {
			currentValue = maxValue;
			tick = -1;
		} else {
			if (currentValue != minValue)
				currentValue = minValue;
		}
	}

	public static void advanceRandom() {
		if (++tick == period) {
			currentValue = random.nextInt(amplitude) + minValue;
			tick = 0;
		}
	}

	public static void resetToMin() {
		currentValue = minValue;
	}

}
