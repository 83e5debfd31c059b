/*
 * Holds one day's blood-pressure entry for display: a day number, a name, low and high pressure
 * and a time text, set through the setters or the four-argument constructor.
 */
package com.project.diagsys.bean;

public class HistoryDayInfo {

	private int day;
	private String name;
	private int lowP;
	private int highP;
	private String time;
	
	public void setDay(int day){
		this.day = day;
	}
	public int getDay(){
		return this.day;
	}
	public HistoryDayInfo(){}
	
	/**
	 * day is not among the arguments, so it stays 0 until setDay is called.
	 */
	public HistoryDayInfo(String name, int lowP, int highP, String time) {
		super();
		this.name = name;
		this.lowP = lowP;
		this.highP = highP;
		this.time = time;
	}

	public void setName(String name) {
		this.name = name;
	}
	public void setLowP(int lowP) {
		this.lowP = lowP;
	}
	public void setHighP(int highP) {
		this.highP = highP;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public String getName() {
		return name;
	}
	public int getLowP() {
		return lowP;
	}
	public int getHighP() {
		return highP;
	}
	public String getTime() {
		return time;
	}
	
	
}
