/*
 * Holds one CE_BEAN row: four integer readings (emr, hum, temp, uvi), a display type, an update
 * time, a uuid and an id. The constructors assign fields directly, while the setters clamp the
 * readings, so the same input can be stored differently depending on the path taken. beanType is
 * kept only in memory and is not part of the DAO's columns.
 */
package com.telrara.data.dao;

import java.io.Serializable;
import java.util.Date;

public class CeBean implements Serializable {

	private static final long serialVersionUID = -7837961098028120014L;
	private Long id;
	private String uuid;

	private Integer emr; // 电磁波
	private Integer hum; // 湿度
	private Integer temp; // 温度
	private Integer uvi; // 紫外辐射
	private Integer type;// 显示类型
	private Date time; // 更新时间
	private Integer beanType;// 当前记录仪的版本号
	
	public CeBean() {
	}

	public CeBean(Long id) {
		this.id = id;
	}

	/**
	 * Assigns every value exactly as given, bypassing the setter clamps; beanType stays null.
	 */
	public CeBean(Long id, String uuid, Integer emr, Integer hum,
			Integer temp, Integer uvi, Integer type, Date time) {
		this.id = id;
		this.uuid = uuid;
		this.emr = emr;
		this.hum = hum;
		this.temp = temp;
		this.uvi = uvi;
		this.type = type;
		this.time = time;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Integer getBeanType() {
		return beanType;
	}

	public void setBeanType(Integer beanType) {
		this.beanType = beanType;
	}
	
	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public Integer getEmr() {
		return emr;
	}

	/**
	 * Values of 2975 and above are replaced by 2896; anything lower, including 0 and negatives, is
	 * kept.
	 */
	public void setEmr(Integer emr) {
		if (emr < 2975)
			this.emr = emr;
		else
			this.emr = 2896;
	}

	public void setEmrNull() {
		this.emr = 0;
	}

	public Integer getHum() {
		return hum;
	}

	/**
	 * A 0 is stored as 1, so only setHumNull leaves 0 in the field.
	 */
	public void setHum(Integer hum) {
		if (hum != 0)
			this.hum = hum;
		else
			this.hum = 1;
	}

	public void setHumNull() {
		this.hum = 0;
	}

	public Integer getTemp() {
		return temp;
	}

	public void setTemp(Integer temp) {
		if (temp != 0)
			this.temp = temp;
		else
			this.temp = 1;
	}

	public void setTempNull() {
		this.temp = 0;
	}

	public Integer getUvi() {
		return uvi;
	}

	/**
	 * Keeps 10 to 1500 inclusive and maps anything outside to 10, e.g. 5 or 1600 both become 10;
	 * only setUviNull stores 0.
	 */
	public void setUvi(Integer uvi) {
		if (uvi < 10)
			this.uvi = 10;
		else if (uvi <= 1500)
			this.uvi = uvi;
		else
			this.uvi = 10;
	}

	public void setUviNull() {
		this.uvi = 0;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	public Date getTime() {
		return time;
	}

	public void setTime(Date time) {
		this.time = time;
	}

	@Override
	public String toString() {
		return "CeBean [id=" + id + ", uuid=" + uuid + ", emr=" + emr
				+ ", hum=" + hum + ", temp=" + temp + ", uvi=" + uvi
				+ ", type=" + type + ", time=" + time + ", beanType=" + beanType
				+ "]";
	}

}
