package com.telrara.data.dao;

public class HistoryBean {
	
	/**
	 * record holds the stored history, date the day it begins.
	 */
	private long id;
	private String record;//存储的历史记录
	private String date;//record 的起始日期
		
}
