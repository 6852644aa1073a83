package com.telrara.data.dao;

import com.github.mikephil.charting.data.Entry;
import com.telrara.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 解析传过来的数据
 */
public class DataParser {
	public static final int WRITE_FHP = 2;
	public static final int WRITE_MAG = 3;
	public static final int WRITE_POWER = 4;
	public static final int WRITE_READ_RECORD = 5;
	public static final int WRITE_TEMP_HUM = 0;
	public static final int WRITE_UVI = 1;
	public static final String disable = "00:00";
	public static final String write = "01:00";

	/**
	 * 解析传过来的HistoryData String，最多分为8段
	 * 
	 * @param historyData
	 *            以 "@" 分隔的数据
	 * @return int[] arraysData
	 */
	public static final int[] getHistoryList(String historyData) {

		// split with a limit of 8 keeps any later "@" inside the 8th part, which then makes
		// Integer.decode fail.
		return paserData(historyData, 8);
	}

	/**
	 * @return [0]@[1]...
	 */
	public static final int[] getTempAndHum(String tempHum) {
		
		return paserData(tempHum, 2);
	}

	/**
	 * 解析紫外线@hex
	 * 
	 * @return hex
	 */
	public static final int[] getUVI(String uvi) {
		
		return paserData(uvi, 1);
	}

	/**
	 * 解析角质@hex
	 * 
	 * @param fhp
	 * @return hex
	 */
	public static final int[] getFHP(String fhp) {

		return paserData(fhp, 1);
	}

	/**
	 * 解析电磁波@hex
	 * 
	 * @param mag
	 * @return hex
	 */
	public static final int[] getMAG(String mag) {

		return paserData(mag, 1);
	}

	/**
	 * 解析电量@hex
	 * 
	 * @param power
	 * @return hex
	 */
	public static final int[] getPower(String power) {
		
		return paserData(power, 1);
	}

	/**
	 * 数据为空白时抛出 NullPointerException，否则返回 false
	 */
	public static final boolean isWhiteSpace(String historyData) {

		// Blank input throws instead of returning true, so paserData never returns null.
		if (Utils.isWhiteSpace(historyData)) {
			throw new NullPointerException("Not validate History Data!");
		} else {
			return false;
		}
	}

	/**
	 * 返回解析后的Hex数据
	 * 
	 * @param strData
	 *        收到传过来的 String 数据
	 * @param Num
	 *        解析后的分隔段数
	 * @return int[]----Hex 十进制
	 */
	private final static int[] paserData(String strData, int Num) {
		String[] datas;
		int len;
		int[] arraysData = null;
		
		if (!DataParser.isWhiteSpace(strData)) {

			// Splits on "@" into at most Num parts, e.g. "0x10@0x20" with Num 2 gives [16, 32].
			datas = strData.split("@", Num);
			len = datas.length;
			arraysData = new int[len];

			for (int i = 0; i < len; i++) {
				arraysData[i] = DataParser.hexToInt(datas[i]);
			}
		}

		return arraysData;
	}

	/**
	 * 把收到的十六进制数据转换成表中需要的 int 数据(十进制)
	 * 
	 * @param str
	 *        String 类型
	 * @return 十进制 int 类型 dec
	 */
	private final static int hexToInt(String str) {
		// Integer.decode needs a "0x", "#" or leading "0" prefix to read hex; a bare "1A" throws
		// NumberFormatException.
		return Integer.decode(str);
	}
		

	/**
	 * Android 发送给 ble 的数据，始终返回 false
	 */
	public static final boolean write(int type) {
		return false;
	}


	/**
	 * Android 获取的数据，始终返回 true
	 */
	public static final boolean read() {
		return true;
	}
	
	/**
	 * 获取 有效数据
	 * 
	 * @return result.get(0)~result.get(3) 为不同的数据
	 */
	public static final List<List<List<Entry>>> parserData(List<List<CeBean>> listbean){
		int weekNum=listbean.size();
		
		// Output is indexed as [series][week][day]: the series are temperature, humidity, UVI and
		// EMR.
		List<List<List<Entry>>> list=new ArrayList<List<List<Entry>>> (4);
		
		List<List<Entry>> entry1=new ArrayList<List<Entry>> (weekNum);
		List<List<Entry>> entry2=new ArrayList<List<Entry>> (weekNum);
		List<List<Entry>> entry3=new ArrayList<List<Entry>> (weekNum);
		List<List<Entry>> entry4=new ArrayList<List<Entry>> (weekNum);	
		

		for (int i=0;i<weekNum;i++){
			List<List<Entry>> entrys=getCeData(listbean.get(i));
			
			entry1.add(entrys.get(0));
			entry2.add(entrys.get(1));
			entry3.add(entrys.get(2));
			entry4.add(entrys.get(3));
		}
		
		list.add(entry1);
		list.add(entry2);
		list.add(entry3);
		list.add(entry4);
		
		return list;
	}
	
	/**
	 * 获取 有效数据
	 * 
	 * @param cebeanList
	 * @return 温度、湿度、紫外线、电磁波 四组数据
	 */
	public static final List<List<Entry>> getCeData(List<CeBean> cebeanList){

		int dayNum=cebeanList.size();
		
		List<List<Entry>> tempList=new ArrayList<List<Entry>>(4) ;
		
		List<Entry> entry1= new ArrayList<Entry>(dayNum);
		List<Entry> entry2= new ArrayList<Entry>(dayNum);
		List<Entry> entry3= new ArrayList<Entry>(dayNum);
		List<Entry> entry4= new ArrayList<Entry>(dayNum);
		
		for (int i=0;i<dayNum;i++){
			// The getters return Integer; a null reading counts as 0, as in QueryFactory.
			entry1.add( new Entry(DataParser.getTempHum(QueryFactory.getValue(cebeanList.get(i).getTemp())), i));
			entry2.add( new Entry(DataParser.getTempHum(QueryFactory.getValue(cebeanList.get(i).getHum())), i));
			entry3.add( new Entry(DataParser.getUVI(QueryFactory.getValue(cebeanList.get(i).getUvi())), i));
			entry4.add( new Entry(DataParser.getMAG(QueryFactory.getValue(cebeanList.get(i).getEmr())), i));			
		}
		
		tempList.add(entry1);
		tempList.add(entry2);
		tempList.add(entry3);
		tempList.add(entry4);
		
		return tempList;	
	}
	
	/**
	 * 获取 有效数据
	 * 
	 * @return result.get(0)~result.get(3) 为不同的数据
	 */
	public static final List<List<List<Entry>>> parserSkinData(List<List<SkinBean>> listbean){
		// Same [series][week][day] layout, with the series nose, forehead, face and body.
		int weekNum=listbean.size();
		
		List<List<List<Entry>>> list=new ArrayList<List<List<Entry>>> (4);
		
		List<List<Entry>> entry1=new ArrayList<List<Entry>> (weekNum);
		List<List<Entry>> entry2=new ArrayList<List<Entry>> (weekNum);
		List<List<Entry>> entry3=new ArrayList<List<Entry>> (weekNum);
		List<List<Entry>> entry4=new ArrayList<List<Entry>> (weekNum);	
		

		for (int i=0;i<weekNum;i++){
			List<List<Entry>> entrys=getSkinData(listbean.get(i));
			
			entry1.add(entrys.get(0));
			entry2.add(entrys.get(1));
			entry3.add(entrys.get(2));
			entry4.add(entrys.get(3));
		}
		
		list.add(entry1);
		list.add(entry2);
		list.add(entry3);
		list.add(entry4);
		
		return list;
	}
	
	/**
	 * 获取 有效数据
	 * 
	 * @param cebeanList
	 * @return 鼻子、额头、脸部、身体 四组数据
	 */
	public static final List<List<Entry>> getSkinData(List<SkinBean> cebeanList){

		int dayNum=cebeanList.size();
		
		List<List<Entry>> tempList=new ArrayList<List<Entry>>(4) ;
		
		List<Entry> entry1= new ArrayList<Entry>(dayNum);
		List<Entry> entry2= new ArrayList<Entry>(dayNum);
		List<Entry> entry3= new ArrayList<Entry>(dayNum);
		List<Entry> entry4= new ArrayList<Entry>(dayNum);
		
		for (int i=0;i<dayNum;i++){
			entry1.add( new Entry(getFHP(QueryFactory.getValue(cebeanList.get(i).getNose())), i));
			entry2.add( new Entry(getFHP(QueryFactory.getValue(cebeanList.get(i).getForehead())), i));
			entry3.add( new Entry(getFHP(QueryFactory.getValue(cebeanList.get(i).getFace())), i));
			entry4.add( new Entry(getFHP(QueryFactory.getValue(cebeanList.get(i).getBody())), i));			
		}
		
		tempList.add(entry1);
		tempList.add(entry2);
		tempList.add(entry3);
		tempList.add(entry4);
		
		return tempList;	
	}
	
	/** 获取 有效数据
	 * 
	 * @param val
	 * @return 为 x.x
	 */
	public static final float getTempHum(int val) {
		// A value of 253 gives 25.3; 250 uses integer division and gives 25.0, the same result.
		if (val % 10 != 0)
			return val / 10F;

		return val / 10;
	}

	/**
	 * 获取 紫外线有效数据
	 * 
	 * @param val
	 * @return 原值
	 */
	public static final float getUVI(int val) {

		return val;
	}

	/**
	 * 获取 电量有效数据
	 * 
	 * @param val
	 * @return 原值
	 */
	public static final float getPower(int val) {

		return val;
	}

	/**
	 * 获取 电磁波有效数据
	 * 
	 * @param val
	 * @return 原值
	 */
	public static final float getMAG(int val) {

		return val;
	}

	/**
	 * 获取 角质有效数据
	 * 
	 * @param val
	 * @return 原值
	 */
	public static final float getFHP(int val) {

		return val;
	}

}
