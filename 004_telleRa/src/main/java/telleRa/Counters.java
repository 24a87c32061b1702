/*
 * Holds four public int values, each with a plain getter and setter; there is no other logic, and
 * the fields can also be used directly.
 */
package telleRa;

public class Counters {
	public int first;
	public int second;
	public int third;
	public int fourth;

	public int getFourth(){
		return fourth;
	}
	
	public void setFourth(int value) {
		this.fourth = value;
	}
	public int getThird(){
		return third;
	}
	public void setThird(int value) {
		this.third = value;
	}
	public int getSecond(){
		return second;
	}
	public void setSecond(int value) {
		this.second = value;
	}
	public int getFirst(){
		return first;
	}
	public void setFirst(int value){
		this.first= value;
	}

}
