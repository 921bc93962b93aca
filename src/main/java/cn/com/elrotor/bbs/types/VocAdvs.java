/*
 * Holds an advertisement list as VocAdvsData entries, starting empty rather than null, plus two
 * state-code strings that have setters only.
 */
package cn.com.elrotor.bbs.types;

import java.util.ArrayList;

/**
 * 广告列表
 */
public class VocAdvs implements VocType {

	private String mStateCode;
	private String mstatecode;
	private ArrayList<VocAdvsData> mData = new ArrayList<VocAdvsData>();

	public void setStateCode(String stateCode) {
		mStateCode = stateCode;
	}

	public void setstatecode(String statecode) {
		mstatecode = statecode;
	}

	public ArrayList<VocAdvsData> getData() {
		return mData;
	}

	public void setData(ArrayList<VocAdvsData> data) {
		mData = data;
	}
}
