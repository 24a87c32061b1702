/*
 * Produces integer samples in static fields. Callers set mode, the range, period and related
 * fields, call init, then call next for each new sample and read value. next dispatches on mode to
 * a step routine that advances the shared tick counter and updates value; a mode outside 1 to 7
 * leaves value unchanged. All state is static, so the whole JVM shares one generator.
 */
package telleRa;

import java.util.Random;

/**
 * 本地数据信号发生器
 */
public class SignalGenerator {

	/** 数据当前值 */
	public static int value = 0;

	/////////////////////////////以下为常见信号基本属性////////////////////////////////////
	/** 生成模式, 1周期循环, 2反向周期循环, 3正弦波, 4脉冲, 5周期随机值, 6带跳变的正弦波, 7固定值 */
	public static int mode = 0;
	/** 周期循环越界处理, 0回到最小值, 1停在最大值, 其它反向循环 */
	public static int wrapMode = 0;
	/** 范围最小值 */
	public static int minValue = 1;
	/** 数据变化方向 */
	public static int direction = -2;
	/** 范围最大值 */
	public static int maxValue = 10;
	/** 信号周期 */
	public static int period = 5;
	/** 阶段 */
	public static int phase = 0;
	/** 基值 */
	public static int baseValue = 0;

	/////////////////////////////以下为内部使用的辅助属性////////////////////////////////////
	/** 振幅 = maxValue - minValue */
	public static int amplitude = 0;
	/** 圆周步长 */
	public static double angularStep = 0;
	/** 随机数发生器 */
	public static java.util.Random random = null;

	/**下一变化间隔*/
	public static int nextChange = 0;
	/**变化次数*/
	public static int changeCount = 0;
	/**
	 * Jump intervals for the jumping sine mode; init sets only the one that matches the current
	 * phase.
	 */
	public static int span1 = Integer.MAX_VALUE;
	public static int span2 = Integer.MAX_VALUE;
	public static int span3 = Integer.MAX_VALUE;

	/**
	 * Counts calls within the current cycle; each step routine decides when to reset it, and init
	 * does not.
	 */
	public static int tick = 0;

	/** 初始化 */
	public static void init() {
		value = minValue;

		if (mode == 2) {
			// Flips the step sign, so the default -2 becomes +2; calling init twice in mode 2
			// flips it back.
			direction = 0 - direction;
		}
		if (mode == 3 || mode == 5 || mode == 6) {
			amplitude = maxValue - minValue;
			// One period spans a quarter turn. With period 5 the step is π/10, so |sin| rises from
			// 0 to 1 over 5 ticks and falls back over the next 5.
			angularStep = 1d / period * (Math.PI / 2);
			// Setting phase to -1 turns off every jump in stepSine, leaving a pure rectified sine.
			if (mode == 3) {//正弦波
				phase = -1;
			} else if (mode == 6) {//带跳变的正弦波
				if (phase == 0) {
					// The seed depends only on the settings, so equal settings repeat the same
					// jump times. With min 1, max 10, period 5 and base 0 the seed is 11*9*5 =
					// 495.
					random = new Random((maxValue + minValue) * (maxValue - minValue) * period + baseValue);
					span1 = 2 * period;
					nextChange = random.nextInt(span1) + span1;
				} else if (phase == 1) {
					span1 = 2 * period;
				} else if (phase == 2) {
					span2 = 4 * period;
				} else if (phase == 3) {
					span3 = 8 * period;
				}
			} else if (mode == 5) {//周期随机值
				random = new Random((maxValue + minValue) * (maxValue - minValue) * period);
			}
		}
	}

	/** 计算下一个值 */
	public static void next() {
		if (mode == 1 || mode == 2) {// 周期循环
			stepCycle();
		} else if (mode == 3) {// 正弦波
			stepSine();
		} else if (mode == 4) {// 脉冲
			stepPulse();
		} else if (mode == 5) {// 周期随机值
			stepRandom();
		} else if (mode == 6) {// 带跳变的正弦波
			stepSine();
		} else if (mode == 7) {
			reset();
		}
	}

	/** 计算周期循环 */
	public static void stepCycle() {
		tick++;
		// value moves once every period calls, after which tick restarts at 0.
		if (tick == period) {//周期结束
			value += direction;

			if ((direction > 0 && value > maxValue) || (direction < 0 && value < maxValue)) {
				if (wrapMode == 0) {//顺序循环
					value = minValue;
				} else if (wrapMode == 1) {//逆序循环
					value = maxValue;
				} else {//平行循环
					// Undoes the overshoot, reverses direction and swaps the bounds. With min 1,
					// max 10 and direction +2, value 11 returns to 9, direction becomes -2 and
					// maxValue becomes 1.
					value -= direction;
					direction = 0 - direction;//反向
					int a = minValue;
					minValue = maxValue;
					maxValue = a;
				}
			}
			tick = 0;
		}
	}

	/** 计算正弦波及周期随机 */
	public static void stepSine() {
		tick++;
		if (phase >= 0) {
			if (phase == 0) {
				//到达随机间隔时跳变为基值
				if (tick == nextChange) {
					value = baseValue;
					changeCount += 4;
					nextChange = random.nextInt(span1) + span1 + changeCount * period;
					return;
				}
			} else {
				//按阶段对应的固定间隔跳变为基值
				if ((phase == 1 && (tick % span1 == 0)) || (phase == 2 && (tick % span2 == 0)) //
						|| (phase == 3 & (tick % span3 == 0))) {
					value = baseValue;
					return;
				}
			}

		}
		//按正弦绝对值计算并四舍五入
		double f = amplitude * Math.abs(Math.sin(angularStep * tick));
		// Rounds half up by hand: 4.6 becomes 5.6 and truncates to 5, while exactly 4.5 stays 4.
		if (f - (int) f > 0.5) {
			f++;
		}
		value = (int) (minValue + f);
	}

	/** 计算脉冲 */
	public static void stepPulse() {
		tick++;
		if (tick == period) {
			value = maxValue;
			// Setting tick to -1 makes the next call reach 0 and drop back to minValue, so the
			// pulse lasts one call and the cycle is period+1 calls.
			tick = -1;
		} else if (value != minValue) {
			value = minValue;
		}
	}

	/** 计算周期内的随机值 */
	public static void stepRandom() {
		tick++;
		if (tick == period) {//重新随机
			// Needs the Random created by init in mode 5 and a positive amplitude. The result lies
			// in [minValue, maxValue), since nextInt excludes its bound.
			value = random.nextInt(amplitude) + minValue;
			tick = 0;
		}
	}

	/** 复位 */
	public static void reset() {
		value = minValue;
	}

}
