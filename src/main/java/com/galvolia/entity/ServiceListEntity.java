package com.galvolia.entity;

import java.util.ArrayList;

/**
 * One page of the service market (服务市场); an empty ServeList marks the end of paging.
 */
public class ServiceListEntity {
	private int Result;
	private String Message;
	/**
	 * Starts as an empty list, so it is never null unless setServeList(null) is called. An empty
	 * list also ends paging.
	 */
	private ArrayList<ServiceEntity> ServeList = new ArrayList<ServiceEntity>();

	public int getResult() {
		return Result;
	}

	public void setResult(int result) {
		Result = result;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public ArrayList<ServiceEntity> getServeList() {
		return ServeList;
	}

	public void setServeList(ArrayList<ServiceEntity> serveList) {
		ServeList = serveList;
	}
}
