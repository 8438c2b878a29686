/*
 * Holds an id and six int counters, one per section: helping others, messages, nutrition experts,
 * activities, chat and youji. Unlike the other beans here, it does not implement Serializable. All
 * counters start at 0 and change only through their setters.
 */
package com.cyrelor.smartkids.app.entity;

public class OnLineNumberBean {

	/**
	 * An int id, unlike the long ids used by the other beans here.
	 */
	private int id; //标识id
	private int helpEach; //帮助他人
	private int leaveWord; //留言
	private int nutrition; //营养专家
	private int huoDong; //系统活动
	private int liaoTian; //聊天
	private int youJi; // 游记
	public int getYouJi() {
		return youJi;
	}
	public void setYouJi(int youJi) {
		this.youJi = youJi;
	}
	public int getLiaoTian() {
		return liaoTian;
	}
	public void setLiaoTian(int liaoTian) {
		this.liaoTian = liaoTian;
	}
	public int getHuoDong() {
		return huoDong;
	}
	public void setHuoDong(int huoDong) {
		this.huoDong = huoDong;
	}
	public int getNutrition() {
		return nutrition;
	}
	public void setNutrition(int nutrition) {
		this.nutrition = nutrition;
	}
	public int getLeaveWord() {
		return leaveWord;
	}
	public void setLeaveWord(int leaveWord) {
		this.leaveWord = leaveWord;
	}
	public int getHelpEach() {
		return helpEach;
	}
	public void setHelpEach(int helpEach) {
		this.helpEach = helpEach;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
}
