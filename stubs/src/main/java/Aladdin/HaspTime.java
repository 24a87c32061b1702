// Stand-in for the Aladdin HASP dongle's clock reading (a device): with no dongle every part is zero.
package Aladdin;

public class HaspTime {

	public int getYear() {
		return 0;
	}

	public int getMonth() {
		return 0;
	}

	public int getDay() {
		return 0;
	}

	public int getHour() {
		return 0;
	}

	public int getMinute() {
		return 0;
	}
}
