/*
 * Represents one account ledger entry, such as a recharge, withdrawal or trade, with its amounts,
 * fee, balance and bank details. Every amount is kept as text and nothing is computed here, so the
 * fee and actual amount are whatever the caller stored, not derived from each other. It implements
 * Serializable so instances can go through Java serialization, for example to be written to an
 * object stream.
 */
package com.galvolia.entity;

import java.io.Serializable;

public class PaymentEntity implements Serializable{
	/**
	 * Fixed at 1L; Java serialization compares this id when reading an object back, so a stored
	 * instance still loads after fields change unless the id is changed too, and added fields then
	 * read as null or 0.
	 */
	private static final long serialVersionUID = 1L;
	private String Id ;
	private String State ;//状态
	private String Amount;
	private String PostDate ;//时间
	private String Balance ;//余额
	private String Content ;//摘要
	private String Type ;//账户收入标示（+／-）
	private String RechargePlatform; //充值平台
	private String BankName ;  
	private String BankCard ;
	private String Fee ;//手续费
	private String ActuallyAmount ;//实际金额
	private String VirtualCurrency;//虚拟币
	/**
	 * Any int is accepted; values outside those listed are neither rejected nor mapped.
	 */
	private int TypeId ;//0充值，3维权赔付，2提现，5交易
	public int getTypeId() {
		return TypeId;
	}
	public void setTypeId(int TypeId) {
		this.TypeId = TypeId;
	}
	public String getId() {
		return Id;
	}
	public void setId(String Id) {
		this.Id = Id;
	}
	public String getState() {
		return State;
	}
	public void setState(String State) {
		this.State = State;
	}
	public String getAmount() {
		return Amount;
	}
	public void setAmount(String Amount) {
		this.Amount = Amount;
	}
	public String getPostDate() {
		return PostDate;
	}
	public void setPostDate(String PostDate) {
		this.PostDate = PostDate;
	}
	public String getBalance() {
		return Balance;
	}
	public void setBalance(String Balance) {
		this.Balance = Balance;
	}
	public String getContent() {
		return Content;
	}
	public void setContent(String Content) {
		this.Content = Content;
	}
	public String getType() {
		return Type;
	}
	public void setType(String Type) {
		this.Type = Type;
	}
	public String getRechargePlatform() {
		return RechargePlatform;
	}
	public void setRechargePlatform(String RechargePlatform) {
		this.RechargePlatform = RechargePlatform;
	}
	public String getBankName() {
		return BankName;
	}
	public void setBankName(String BankName) {
		this.BankName = BankName;
	}
	public String getBankCard() {
		return BankCard;
	}
	public void setBankCard(String BankCard) {
		this.BankCard = BankCard;
	}
	public String getFee() {
		return Fee;
	}
	public void setFee(String Fee) {
		this.Fee = Fee;
	}
	public String getActuallyAmount() {
		return ActuallyAmount;
	}
	public void setActuallyAmount(String ActuallyAmount) {
		this.ActuallyAmount = ActuallyAmount;
	}
	public String getVirtualCurrency() {
		return VirtualCurrency;
	}
	public void setVirtualCurrency(String VirtualCurrency) {
		this.VirtualCurrency = VirtualCurrency;
	}
	
}
